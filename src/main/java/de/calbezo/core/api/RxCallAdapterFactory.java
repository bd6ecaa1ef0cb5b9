/*
 * Each Retrofit service method is first offered to the standard RxJava 2 factory, and any adapter
 * it returns is wrapped so that the adapted stream maps its failures. For Single and Observable,
 * values first pass through check, which throws an HttpException for an unsuccessful Response.
 * That HttpException, like one raised by the delegate, then reaches onErrorResumeNext and is
 * converted by map. Completable only has its errors mapped, and other stream types are returned
 * exactly as the delegate built them.
 */
package de.calbezo.core.api;

import de.calbezo.core.api.exceptions.RetrofitException;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * RxJava 2 call adapter whose calls run on the io scheduler and report HTTP error responses as
 * {@link RetrofitException}, which can read the error body; so do calls that return the whole
 * {@link Response}, whose error responses would otherwise arrive as values. Network errors pass
 * unchanged.
 */
public final class RxCallAdapterFactory extends CallAdapter.Factory {

    /**
     * Created with the io scheduler, so the stream of every call subscribes on Schedulers.io()
     * without the caller choosing a scheduler.
     */
    private final RxJava2CallAdapterFactory original = RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io());

    private RxCallAdapterFactory() {
    }

    public static CallAdapter.Factory create() {
        return new RxCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        CallAdapter<?, ?> wrapped = original.get(returnType, annotations, retrofit);
        // A null from the delegate means it cannot adapt this return type; passing the null on
        // lets Retrofit try the next registered factory.
        return wrapped == null ? null : new ErrorMappingCallAdapter<>(retrofit, wrapped);
    }

    private static final class ErrorMappingCallAdapter<R> implements CallAdapter<R, Object> {
        private final Retrofit retrofit;
        private final CallAdapter<R, ?> wrapped;

        @SuppressWarnings("unchecked")
        ErrorMappingCallAdapter(Retrofit retrofit, CallAdapter<?, ?> wrapped) {
            this.retrofit = retrofit;
            // The cast is unchecked; R only ties responseType to the Call<R> that adapt receives,
            // and the delegate's real types stay whatever it built.
            this.wrapped = (CallAdapter<R, ?>) wrapped;
        }

        @Override
        public Type responseType() {
            return wrapped.responseType();
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object adapt(Call<R> call) {
            Object adapted = wrapped.adapt(call);
            if (adapted instanceof Single) {
                // check runs before onErrorResumeNext, so an HttpException thrown inside map is
                // also converted to RetrofitException and does not reach subscribers raw.
                return ((Single<Object>) adapted).map(this::check).onErrorResumeNext((Function<Throwable, Single<Object>>) throwable -> Single.error(map(throwable)));
            } else if (adapted instanceof Observable) {
                return ((Observable<Object>) adapted).map(this::check).onErrorResumeNext((Function<Throwable, Observable<Object>>) throwable -> Observable.error(map(throwable)));
            } else if (adapted instanceof Completable) {
                return ((Completable) adapted).onErrorResumeNext((Function<Throwable, Completable>) throwable -> Completable.error(map(throwable)));
            }
            // Other types, such as Flowable or Maybe, pass through without error mapping.
            return adapted;
        }

        /** A whole Response that is not successful becomes the error it stands for. */
        private Object check(Object value) {
            if (value instanceof Response && !((Response<?>) value).isSuccessful()) {
                throw new HttpException((Response<?>) value);
            }
            return value;
        }

        private Throwable map(Throwable throwable) {
            // Retrofit is handed on so RetrofitException can read the error body; any other
            // throwable is returned as the same instance.
            return throwable instanceof HttpException ? new RetrofitException((HttpException) throwable, retrofit) : throwable;
        }
    }
}
