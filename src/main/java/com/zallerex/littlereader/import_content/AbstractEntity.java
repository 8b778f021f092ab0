/*
 * Base for entities filled from XML key/value pairs. Each subclass supplies a map from XML key to
 * public field, built once by creteMapping from @XmlElement annotations. addValue looks up the key
 * and converts the text to the field's type by reflection, and keys with no mapping are ignored.
 */
package com.zallerex.littlereader.import_content;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public abstract class  AbstractEntity implements IXmlSerializable {

    /**
     * Converts the text according to the field's declared type: int/Integer, String,
     * boolean/Boolean and long/Long. Fields of any other type are left unchanged. A number that
     * does not parse throws NumberFormatException, which is not caught here.
     */
    protected void setValue(Object entity, Field field, String value){
        try {
            Class fieldType = field.getType();
            if(fieldType == Integer.TYPE || fieldType == Integer.class) field.set(entity, Integer.valueOf(value));
            else if(fieldType == String.class) field.set(entity, value);
            else if(fieldType == Boolean.TYPE || fieldType == Boolean.class) field.set(entity, Boolean.valueOf(value));
            if(fieldType == Long.TYPE || fieldType == Long.class) field.set(entity, Long.valueOf(value));

        } catch (IllegalAccessException  e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addValue(final String key, String value) {
        addValue(key, value, null);
    }

    @Override
    public void addValue(final String key, String value, ICustomSetter setter) {
        FieldMapping mapping = getFields().get(key);
        if(mapping != null) {
            // The custom setter is bypassed when none is given or when the mapping's data value is
            // -1.
            if(setter == null || mapping.info.getData() == -1)
                setValue(this, mapping.field, value);
            else
                setter.setValue(this, mapping, value);
        }
    }

    abstract protected Map<String, FieldMapping> getFields();

    /**
     * Class.getFields returns public fields, inherited ones included, so a subclass map also holds
     * BaseExportEntity's keys. If two fields share a key, the field seen last wins.
     */
    protected static <T extends AbstractEntity>  Map<String, FieldMapping> creteMapping(Class<T> entityClass) {
        Map<String, FieldMapping> result = new HashMap<String, FieldMapping>();
        Field[] fields = entityClass.getFields();
        for(Field field : fields) {
            Annotation[] annotations = field.getAnnotations();
            for(Annotation annotation : annotations) {
                if(annotation.annotationType() == XmlElement.class) {
                    XmlElement mapping = (XmlElement) annotation;
                    result.put(mapping.getKey(), new FieldMapping(mapping, field));
                }
            }
        }

        return result;
    }
}
