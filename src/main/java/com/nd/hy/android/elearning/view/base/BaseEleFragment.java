package com.nd.hy.android.elearning.view.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nd.hy.android.commons.bus.EventBus;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.elearning.data.depend.ElearningDataModule;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Base of the e-learning fragments: the layout of getLayoutId, the {@link Restore} fields filled from
 * the arguments, the {@code @ReceiveEvents} methods registered on the bus while the fragment lives,
 * and afterCreate once the view is in the activity.
 */
public abstract class BaseEleFragment extends Fragment {

    private static final AtomicInteger sLoaderId = new AtomicInteger(0x0e1e);

    private final PublishSubject<Void> mDestroyed = PublishSubject.create();

    protected abstract int getLayoutId();

    protected abstract void afterCreate(Bundle savedInstanceState);

    /** A loader id of its own for each call. */
    protected static int genLoaderId() {
        return sLoaderId.incrementAndGet();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restore();
        EventBus.registerAnnotatedReceiver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        afterCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBus.unregisterAnnotatedReceiver(this);
        mDestroyed.onNext(null);
        super.onDestroy();
    }

    protected View findViewCall(int id) {
        return getView().findViewById(id);
    }

    protected ElearningDataModule getDataLayer() {
        return ElearningDataModule.PLATFORM;
    }

    /** Runs the request off the main thread, answers on it, and drops the answer once the fragment is destroyed. */
    protected <T> Observable<T> bindLifecycle(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).takeUntil(mDestroyed);
    }

    protected void showSnackBar(Throwable throwable) {
        if (getView() != null) {
            Snackbar.make(getView(), String.valueOf(throwable.getMessage()), Snackbar.LENGTH_SHORT).show();
        }
    }

    private void restore() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        for (Class<?> c = getClass(); c != BaseEleFragment.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Restore restore = field.getAnnotation(Restore.class);
                if (restore != null && args.containsKey(restore.value())) {
                    try {
                        field.setAccessible(true);
                        field.set(this, args.get(restore.value()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
