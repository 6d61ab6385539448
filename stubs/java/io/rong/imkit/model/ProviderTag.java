// Stand-in for the chat SDK's (RongCloud IMKit) io.rong.imkit.model.ProviderTag annotation.
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {
    Class<? extends io.rong.imlib.model.MessageContent> messageContent();

    boolean showReadState() default false;
}
