/*
 * Lets an entity receive XML attribute values by key, either directly or through a custom setter.
 * Also defines a runtime-visible field annotation and a pairing of annotation with reflected
 * Field, used to map keys onto fields.
 */
package com.zallerex.littlereader.import_content;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

public interface IXmlSerializable
{
	void addValue(String key, String value);
	void addValue(String key, String value, ICustomSetter setter);

	@Target(ElementType.FIELD)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface XmlElement
	{
		String getKey();

		/**
		 * Defaults to -1 when the annotation gives no data value.
		 */
		int getData() default -1;
	}

	public class FieldMapping
	{
		public final XmlElement info;
		public final Field field;

		public FieldMapping(final XmlElement info, final Field field)
		{
			this.info = info;
			this.field = field;
		}

	}

	public interface ICustomSetter
	{
		void setValue(final IXmlSerializable instance, final FieldMapping mapping, final String value);
	}
}
