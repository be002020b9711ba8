/*
 * Stand-in for the host platform: an open form's view.
 */
package kd.bos.form;

public interface IFormView {
    void setEnable(Boolean enabled, String... keys);

    void showForm(FormShowParameter parameter);
}
