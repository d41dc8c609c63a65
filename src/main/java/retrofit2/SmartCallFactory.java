/*
 * Plugs a caching layer into Retrofit: the factory claims service methods whose raw return type is
 * Call and wraps each adapted call in SmartCallImpl, which shares the factory's CachingSystem and
 * ModelHandler. For GET requests, the Cache annotation on the service method picks a mode. The
 * mode decides whether cached bytes are served before the network, after a failure, or instead of
 * the network result. Successful bodies are serialized through SmartUtils and stored under the
 * request URL. Synchronous execute runs this flow inline, while enqueue runs it as a posted task
 * and delivers callbacks through posts to the handler; non-GET calls pass straight to the wrapped
 * call.
 */
package retrofit2;

import com.dalvatec.app_framework.model.ModelHandler;
import com.dalvatec.app_framework.model.ModelTask;
import com.dalvatec.app_framework.model.annotation.HandlerMode;
import com.dalvatec.app_framework.model.annotation.HandlerThreadMode;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

import okhttp3.Request;

import retrofit2.http.Cache;
import retrofit2.smartcache.CachingSystem;
import retrofit2.smartcache.SmartUtils;

/**
 * The type parameter R is not checked against the service method; it only types the adapter
 * returned by get.
 */
public class SmartCallFactory<R> extends CallAdapter.Factory {

    /**
     * Shared by every call this factory adapts, so calls with the same URL read and overwrite the
     * same cache entry.
     */
    private final CachingSystem cachingSystem;
    /**
     * Receives the tasks posted by enqueue; the tasks that invoke callbacks are annotated for its
     * main thread mode.
     */
    private final ModelHandler handler;

    /**
     * Create a call factory using the specified {@code cachingSystem}.
     *
     * @param cachingSystem caching system used to caching your data from your calls
     */
    public SmartCallFactory(CachingSystem cachingSystem, ModelHandler handler) {
        this.cachingSystem = cachingSystem;
        this.handler = handler;
    }

    @Override
    public CallAdapter<R, Call<R>> get(Type returnType, final Annotation[] annotations, final Retrofit retrofit) {
        // Returning null tells Retrofit this factory does not handle the method, so a method
        // returning any other type is left to the next registered factory.
        if (getRawType(returnType) != Call.class) {
            return null;
        }

        // Extracts T from Call<T>, for example User for Call<User>; the same type is used later to
        // deserialize cached bytes.
        final Type responseType = Utils.getCallResponseType(returnType);
        return new CallAdapter<R, Call<R>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public Call<R> adapt(Call<R> call) {
                // Each adapted call gets its own wrapper, while the annotations array, Retrofit
                // instance and caching system are shared across them.
                return new SmartCallImpl<>(handler, call, responseType(), annotations, retrofit, cachingSystem);
            }
        };
    }

    /**
     * Cancellation and status queries delegate to the wrapped call, while execute and enqueue add
     * the cache logic.
     */
    private static class SmartCallImpl<T> implements Call<T> {

        private final ModelHandler modelHandler;
        private final Call<T> baseCall;

        private final Type responseType;
        private final Annotation[] annotations;
        private final Retrofit retrofit;
        private final CachingSystem cachingSystem;

        /**
         * Built once in the constructor; used for the GET check and, through its URL, as the cache
         * key.
         */
        private final Request request;


        SmartCallImpl(ModelHandler modelHandler, Call<T> call, Type responseType, Annotation[] annotations, Retrofit retrofit, CachingSystem cachingSystem) {
            this.modelHandler = modelHandler;
            this.baseCall = call;
            this.responseType = responseType;
            this.annotations = annotations;
            this.retrofit = retrofit;
            this.cachingSystem = cachingSystem;
            // Must come after baseCall is assigned, since buildRequestFromCall reads fields of the
            // wrapped call.
            this.request = buildRequestFromCall();
        }

        /**
         * Rebuilds the request by reading the wrapped call's private args and serviceMethod fields
         * and invoking serviceMethod.toRequest(args) reflectively. Any exception, including
         * missing fields when the wrapped call has a different class layout, falls back to
         * baseCall.request().
         */
        private Request buildRequestFromCall() {
            Request request;
            try {
                // Find arguments in the wrapped call
                Field argsField = baseCall.getClass().getDeclaredField("args"); //NoSuchFieldException
                argsField.setAccessible(true);
                Object[] args = (Object[]) argsField.get(baseCall); //IllegalAccessException

                // Find the build request method
                Field serviceMethodField = baseCall.getClass().getDeclaredField("serviceMethod");
                serviceMethodField.setAccessible(true);
                Object serviceMethod = serviceMethodField.get(baseCall); //IllegalAccessException
                Method toRequestMethod = serviceMethod.getClass().getDeclaredMethod("toRequest", new Class<?>[]{Object[].class}); //NoSuchMethodException
                toRequestMethod.setAccessible(true);
                // The args array is wrapped in another Object[] so invoke passes it as the single
                // Object[] parameter instead of spreading its elements as separate arguments.
                request = (Request) toRequestMethod.invoke(serviceMethod, new Object[]{args}); //IllegalAccessException | InvocationTargetException
            } catch (Exception e) {
                request = baseCall.request();
            }
            return request;
        }

        /**
         * Synchronous counterpart of enqueueWithCache. Modes 9528 and 9529 return a cache hit at
         * once and refresh the entry with a second request. Otherwise the network is called, and a
         * successful body is cached whenever a Cache annotation exists. Mode 9527 substitutes a
         * cached response for an IOException or an unsuccessful reply.
         */
        private Response<T> executeWithCache() throws IOException {
            // Get the caching mode used of the call
            Cache cache = null;
            // A method without a Cache annotation keeps mode -1, so the call still runs but
            // nothing is read from or written to the cache.
            if (annotations != null)
                for (Annotation annotation : annotations) {
                    if (annotation instanceof Cache) {
                        cache = (Cache) annotation;
                        break;
                    }
                }

            // Check if the cache contain the response and return it if needed
            int cachingMode = -1;
            if (cache != null) {
                cachingMode = cache.value();
                if (cachingMode == 9528 || cachingMode == 9529) {
                    Response<T> response = readResponseCache();
                    if (response != null) {
                        // updateCache enqueues the wrapped call, so the caller gets the cached
                        // response now while a fresh copy is stored when that request completes.
                        updateCache();
                        return response;
                    }
                }
            }

            // Real api call
            Response<T> response = null;
            IOException exception = null;
            try {
                response = baseCall.execute();
                if (response.isSuccessful()) {
                    if (cache != null) {
                        // Writing depends only on the annotation being present, so an annotation
                        // whose mode matches none of the checked values still fills the cache.
                        byte[] dataToCache = SmartUtils.responseToBytes(retrofit, response.body(), responseType, annotations);
                        cachingSystem.addInCache(request.url().toString(), dataToCache);
                    }
                    return response;
                }
            } catch (IOException ioe) {
                exception = ioe;
            }

            // Error case: mode 9527 falls back to the cached response
            if (cachingMode == 9527) {
                Response<T> cached = readResponseCache();
                if (cached != null)
                    return cached;
            }
            // With mode 9527 and no cached entry, the original IOException is rethrown; an
            // unsuccessful response is returned unchanged.
            if (exception != null)
                throw exception;
            return response;
        }

        /**
         * Returns null on a cache miss. A hit is wrapped in Response.success, so callers cannot
         * tell it apart from a network success by its status.
         */
        private Response<T> readResponseCache() {
            byte[] cachedResponse = cachingSystem.getFromCache(request.url().toString());
            return cachedResponse != null ? Response.success((T) SmartUtils.bytesToResponse(retrofit, responseType, annotations, cachedResponse)) : null;
        }

        /**
         * Refreshes the cached entry with a new asynchronous request; failures are ignored, so the
         * existing entry stays in place.
         */
        private void updateCache() {
            baseCall.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, final Response<T> response) {
                    new Runnable() {
                        @Override
                        public void run() {
                            // Only successful bodies overwrite the entry.
                            if (response.isSuccessful()) {
                                byte[] dataToCache = SmartUtils.responseToBytes(retrofit, response.body(), responseType, annotations);
                                cachingSystem.addInCache(request.url().toString(), dataToCache);
                            }
                        }
                    }.run();
                }

                @Override
                public void onFailure(Call<T> call, Throwable t) {

                }
            });
        }

        @Override
        public void cancel() {
            baseCall.cancel();
        }

        @Override
        public Call<T> clone() {
            // The clone wraps a clone of the base call, so it can run again, and its constructor
            // rebuilds the request.
            return new SmartCallImpl<>(modelHandler, baseCall.clone(), responseType, annotations, retrofit, cachingSystem);
        }

        @Override
        public void enqueue(final Callback<T> callback) {
            // Only requests whose request.method() equals "GET" go through the cache. All others use
            // the base call, with both callbacks posted via modelHandler.
            if (request.method().equals("GET"))
                enqueueWithCache(callback);
            else
                baseCall.enqueue(new Callback<T>() {
                    @Override
                    public void onResponse(final Call<T> call, final Response<T> response) {
                        // Posting keeps delivery consistent with the cached path, which also
                        // reaches the callback only through the handler.
                        modelHandler.post(new ModelTask.PostTask() {
                            @Override
                            @HandlerMode(threadMode = HandlerThreadMode.MAIN)
                            public void run() {
                                callback.onResponse(call, response);
                            }
                        });
                    }

                    @Override
                    public void onFailure(final Call<T> call, final Throwable t) {
                        modelHandler.post(new ModelTask.PostTask() {
                            @Override
                            @HandlerMode(threadMode = HandlerThreadMode.MAIN)
                            public void run() {
                                callback.onFailure(call, t);
                            }
                        });
                    }
                });
        }

        /**
         * The whole flow runs inside a posted task, and each callback reaches the caller through a
         * further post, so even an immediate cache hit is delivered asynchronously.
         */
        void enqueueWithCache(final Callback<T> callback) {
            ModelTask.PostTask postTask = new ModelTask.PostTask() {
                // Posts a delivery task and returns true on a hit. The bytes are converted here,
                // before the post, so the main-thread task only calls the callback. Cached
                // responses are reported against baseCall, not this wrapper.
                private boolean sendResponseCache() {
                    final byte[] cachedResponse = cachingSystem.getFromCache(request.url().toString());
                    if (cachedResponse != null) {
                        final Object convertedData = SmartUtils.bytesToResponse(retrofit, responseType, annotations, cachedResponse);
                        ModelTask.PostTask postTask = new ModelTask.PostTask() {
                            @Override
                            @HandlerMode(threadMode = HandlerThreadMode.MAIN)
                            public void run() {
                                callback.onResponse(baseCall, Response.success((T) convertedData));
                            }
                        };
                        modelHandler.post(postTask);
                    }
                    return cachedResponse != null;
                }

                @Override
                public void run() {
                    // Get the caching mode used of the call
                    Cache cacheOption = null;
                    if (annotations != null)
                        for (Annotation annotation : annotations) {
                            if (annotation instanceof Cache) {
                                cacheOption = (Cache) annotation;
                                break;
                            }
                        }
                    final Cache cache = cacheOption;

                    // Check if the cache contain the response and return it if needed
                    int cachingMode = -1;
                    if (cache != null) {
                        cachingMode = cache.value();
                        if (cachingMode == 9528 || cachingMode == 9529) {
                            if (!sendResponseCache()) {
                                // A cache miss downgrades 9529 to 9528, so a first 9529 call with
                                // an empty cache still delivers the network response instead of
                                // nothing.
                                cachingMode = 9528;
                            }
                        }
                    }

                    // Real api call
                    final int finalCachingMode = cachingMode;
                    baseCall.enqueue(new Callback<T>() {
                        @Override
                        public void onResponse(final Call<T> call, final Response<T> response) {
                            ModelTask.PostTask postTask = new ModelTask.PostTask() {
                                @Override
                                @HandlerMode(threadMode = HandlerThreadMode.MAIN)
                                public void run() {
                                    // For an unsuccessful response outside modes 9528 and 9529,
                                    // cached bytes replace it and the normal callback is skipped.
                                    // If nothing is cached, the unsuccessful response is delivered.
                                    if (cache != null) {
                                        if (response.isSuccessful()) {
                                            // The write is posted as its own task rather than done
                                            // inline before the callback below.
                                            modelHandler.post(new ModelTask.PostTask() {
                                                @Override
                                                public void run() {
                                                    byte[] dataToCache = SmartUtils.responseToBytes(retrofit, response.body(), responseType, annotations);
                                                    cachingSystem.addInCache(request.url().toString(), dataToCache);
                                                }
                                            });
                                        } else if (finalCachingMode != 9528 && finalCachingMode != 9529) {
                                            // sendResponseCache posts the cached delivery, so
                                            // returning here leaves the caller with one response
                                            // instead of two.
                                            if (sendResponseCache())
                                                return;
                                        }
                                    }

                                    // Mode 9529 only delivers the cached response
                                    if (finalCachingMode != 9529)
                                        callback.onResponse(call, response);
                                }
                            };
                            modelHandler.post(postTask);
                        }


                        @Override
                        public void onFailure(final Call<T> call, final Throwable t) {
                            ModelTask.PostTask postTask = new ModelTask.PostTask() {
                                @Override
                                @HandlerMode(threadMode = HandlerThreadMode.MAIN)
                                public void run() {
                                    // Only mode 9527 falls back to the cache on a network failure.
                                    // Mode 9529 reaches here only after a cache hit, since a miss
                                    // was downgraded to 9528, so it stays silent because the
                                    // cached response was already sent.
                                    if (finalCachingMode == 9527 && sendResponseCache())
                                        return;

                                    if (finalCachingMode != 9529)
                                        callback.onFailure(call, t);
                                }
                            };
                            modelHandler.post(postTask);
                        }
                    });
                }
            };
            modelHandler.post(postTask);
        }

        @Override
        public Response<T> execute() throws IOException {
            // Non-GET requests bypass the cache entirely, as in enqueue.
            return request.method().equals("GET") ? executeWithCache() : baseCall.execute();
        }

        @Override
        public boolean isCanceled() {
            return baseCall.isCanceled();
        }

        @Override
        public boolean isExecuted() {
            return baseCall.isExecuted();
        }

        @Override
        public Request request() {
            // Returns the wrapped call's request rather than the reflectively built field used for
            // cache keys.
            return baseCall.request();
        }
    }

}
