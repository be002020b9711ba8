/*
 * Stand-in for the host platform: a multi-language text, keyed by locale id such as "zh_CN".
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.context.RequestContext;

public class LocaleString extends HashMap<String, String> implements ILocaleString {
    public LocaleString setItem(String localeId, String text) {
        put(localeId, text);
        return this;
    }

    @Override
    public String getLocaleValue() {
        return get(String.valueOf(RequestContext.get().getLang()));
    }
}
