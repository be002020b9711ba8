/*
 * Stand-in for the host platform: shows the workflow chart of a bill, as the form
 * "wf_flowchart" with the bill's id in its custom parameter "billId".
 */
package kd.bos.workflow.form.operate.flowchart;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class AbstractViewFlowchart {
    private String billId;

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public void showFlowchart(IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wf_flowchart");
        Map<String, Object> params = new HashMap<>();
        params.put("billId", billId);
        parameter.setCustomParams(params);
        view.showForm(parameter);
    }
}
