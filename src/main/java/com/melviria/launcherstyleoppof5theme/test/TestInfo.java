/*
 * A runtime-kept annotation for types that carries a start and end time as strings and a rebuild
 * flag that defaults to false.
 */
package com.melviria.launcherstyleoppof5theme.test;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target ({ElementType.TYPE})
public @interface TestInfo
{
    public boolean rebuild() default false;
    public String startTime();
    public String endTime();
}
