package com.melviria.launcherstyleoppof5theme.test;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime on fields. With nothing set, a field counts as a test user that is neither an
 * upgrade nor a default user, with odds 1.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TestUserModel
{
    /**
     * @return true 是测试模型  false 是对照模型
     */
    public boolean isTestUser() default true;
    /**
     * @return true是正常的自然升级用户，非AB测试   false 表示正常的安装用户
     */
    public boolean isUpGradeUser() default false;
    /**
     * @return true 是新安装的默认用户（都是对照组），false 不是新安装的默认用户
     */
    public boolean isDefaultUser() default false;
    /**
     * @return 正常用户的测试组抽取的比率
     */
    public  int odds() default 1;
}
