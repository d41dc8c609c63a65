// Stub, small working replacement: body <-> bytes for the response cache of retrofit2.SmartCallFactory.
package retrofit2.smartcache;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Stub (small working replacement): turns a response body into bytes for
 * retrofit2.smartcache.CachingSystem and back, through the converters of the Retrofit instance.
 */
public final class SmartUtils {

    private SmartUtils() {
    }

    /**
     * Returns null when the body cannot be written, so nothing is cached.
     */
    @SuppressWarnings("unchecked")
    public static byte[] responseToBytes(Retrofit retrofit, Object body, Type type, Annotation[] annotations) {
        try {
            Converter<Object, RequestBody> converter = retrofit.requestBodyConverter(type, new Annotation[0], annotations);
            Buffer buffer = new Buffer();
            converter.convert(body).writeTo(buffer);
            return buffer.readByteArray();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Returns null when the cached bytes cannot be read back.
     */
    public static Object bytesToResponse(Retrofit retrofit, Type type, Annotation[] annotations, byte[] data) {
        try {
            Converter<ResponseBody, Object> converter = retrofit.responseBodyConverter(type, annotations);
            return converter.convert(ResponseBody.create(null, data));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
