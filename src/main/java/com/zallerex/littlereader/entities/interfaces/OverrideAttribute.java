/*
 * Marks getters and setters with an override key. Runtime retention lets reflection read the marks
 * on methods.
 */
package com.zallerex.littlereader.entities.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface OverrideAttribute {
	 boolean isCompound();
	 boolean isSeparate();
	 String alias();
	 // Compound entries name their sub-interface here; leaf entries use Void.class.
	 Class subClass();
}
