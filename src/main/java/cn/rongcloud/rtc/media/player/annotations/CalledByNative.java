package cn.rongcloud.rtc.media.player.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates that a method may be called from native code.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface CalledByNative {
  /**
   * Optional label, empty by default; CLASS retention keeps it from runtime reflection.
   */
  String value() default "";
}
