package com.amazon.client.framework.acf.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target (ElementType.TYPE)
@Retention (RetentionPolicy.RUNTIME)
public @interface RegisteredComponent {

   // PREFIX_APP and PREFIX_ACTIVITY build on this, giving "comp.app." and "comp.activity.".
   String PREFIX_COMPONENT = "comp.";
   String PREFIX_APP = PREFIX_COMPONENT + "app.";
   String PREFIX_ACTIVITY = PREFIX_COMPONENT + "activity.";

   /**
    * Custom component tag, overrides default packagename tag.
    * 
    * @return The name of the component service to override the default naming scheme with. 
    */
   String value() default "";

   // Resolves to "comp.activity.acf.Activity": PREFIX_ACTIVITY plus the fixed suffix.
   String ACTIVITY_SERVICE = PREFIX_ACTIVITY + "acf.Activity"; 
}
