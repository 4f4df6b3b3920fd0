// Stand-in for com.zcyx.lib (a private utility library), written from the app's callers.
package com.zcyx.lib.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A view field that LayoutUtils binds by id; enable scales its size, textEnable its text, onClick sets the owner as listener. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Resize {
	int id();

	boolean enable() default false;

	boolean onClick() default false;

	boolean textEnable() default false;
}
