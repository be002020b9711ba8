/*
 * The short example of the README: saves an org, a material and the default BOM version rule
 * with two entry rows into the stand-in host, creates two BOM versions of the material and prints
 * their numbers, then prints a duration text.
 */
package kd.mmc.pdm.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mmc.pdm.common.util.BOMVersionUtil;
import kd.mmc.pdm.common.util.MMCUtils;

public class Example {
    public static void main(String[] args) {
        DynamicObject org = Records.save("bos_org");
        DynamicObject material = Records.material("MAT-001");
        DynamicObject rule = Records.create("bd_bomversionrule_new", "number", "RULE-A", "status", "C",
                "enable", "1", "multype", "A", "isdefault", true);
        Records.row(rule, "entryentity", "version", "V1");
        Records.row(rule, "entryentity", "version", "V2");
        Records.store(rule);

        for (int i = 0; i < 2; i++) {
            DynamicObject version = BOMVersionUtil.autoCreateBOMVersion(org, material, null, null, null, null);
            System.out.println(version.getString("number"));
        }
        System.out.println(MMCUtils.timeFormat(3725000L, "HMS"));
    }
}
