// Stub, small working replacement: the @Cache annotation of retrofit2.SmartCallFactory (not part of Retrofit).
package retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

/**
 * Stub (small working replacement): the caching mode of a GET, read by retrofit2.SmartCallFactory.
 * 9527: network first, the cached response when the network fails; 9528: the cached response
 * first, then the network one; 9529: the cached response alone when there is one.
 */
@Documented
@Target(METHOD)
@Retention(RUNTIME)
public @interface Cache {
    int value();
}
