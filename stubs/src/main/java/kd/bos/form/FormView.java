/*
 * Stand-in for the host platform: a view that remembers which fields it enabled or locked and
 * which forms it showed.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormView implements IFormView {
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enabled.put(key, value);
        }
    }

    /**
     * Fields are enabled until set otherwise.
     */
    public boolean isEnable(String key) {
        return enabled.getOrDefault(key, Boolean.TRUE);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }
}
