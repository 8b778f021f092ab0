/*
 * Turns a string into a value of a requested class, using a static table of converters keyed by
 * class: Integer, Double, Boolean, Character, String, and one converter shared by all enums. parse
 * picks the table key and looks up the converter. It passes the concrete class along so the enum
 * converter can resolve constants.
 */
package com.zallerex.littlereader.entities.parameters;

import com.zallerex.littlereader.entities.helpers.Common;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class Convert {
    private static Map<Class<?>, ActionConvert> _primitives = new HashMap<Class<?>, ActionConvert>();

    static {
        _primitives.put(Integer.class, new ActionConvert() {
            public <T> T convert(Class<T> valueClass, String value) { return (T)Integer.valueOf(value); }
        });
        _primitives.put(Double.class, new ActionConvert() {
            public <T> T convert(Class<T> valueClass, String value) { return (T)Double.valueOf(value); }
        });
        _primitives.put(Boolean.class, new ActionConvert() {
            // Any text other than "true", in any letter case, yields false rather than an error.
            public <T> T convert(Class<T> valueClass, String value) { return (T)Boolean.valueOf(value); }
        });
        _primitives.put(Character.class, new ActionConvert() {
            // Only the first character is used, and an empty string throws
            // StringIndexOutOfBoundsException.
            public <T> T convert(Class<T> valueClass, String value) { return (T)Character.valueOf(value.charAt(0)); }
        });
        _primitives.put(String.class, new ActionConvert() {
            public <T> T convert(Class<T> valueClass, String value) { return (T)value; }
        });
        _primitives.put(Enum.class, new ActionConvert() {
            public <T> T convert(Class<T> valueClass, String value) {
                T result = null;
                // Enum text is always numeric. For example, "2" on an enum without EnumInfo gives
                // getEnumConstants()[2], the third declared constant.
                int nValue  = Integer.parseInt(value);
                Common.EnumInfo enumInfo = valueClass.getAnnotation(Common.EnumInfo.class);
                if (enumInfo != null) {
                    // Enums whose EnumInfo marks them as flags are refused.
                    if (enumInfo.isFlag()) throw new IllegalArgumentException("Convert Enum flag");
                    try {
                        // The static fromInt method must be public and take a boxed Integer. If
                        // lookup or invocation fails, the result is an IllegalArgumentException.
                        Method method = valueClass.getMethod("fromInt", Integer.class);
                        result = (T) method.invoke(null, nValue);
                    }
                    catch (Exception e) { throw new IllegalArgumentException("Parse enum parameter"); }
                }
                else {
                    result = valueClass.getEnumConstants()[nValue];
                }
                return result;
            }
        });
    }

    private interface ActionConvert { <T> T convert(Class<T> valueClass, String value); }

    public static <T> T parse(String value, Class<T> valueClass) {
        T result = null;
        // all enums share one converter, which still needs the concrete enum class
        Class<?> converterKey = valueClass.isEnum() ? Enum.class : valueClass;
        // Any other class has no entry and is rejected with an IllegalArgumentException. This
        // includes primitive int.class and double.class.
        if (!_primitives.containsKey(converterKey)) throw new IllegalArgumentException();
        result = _primitives.get(converterKey).convert(valueClass, value);
        return result;
    }
}
