/*
 * Stand-in for the host platform: a multi-language value as stored, text by locale id.
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class OrmLocaleValue extends HashMap<String, String> {
}
