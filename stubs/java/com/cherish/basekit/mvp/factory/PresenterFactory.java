package com.cherish.basekit.mvp.factory;

import com.cherish.basekit.mvp.presenter.MvpPresenter;

import java.lang.reflect.Constructor;

/**
 * Creates the presenter named by a screen's {@link CreatePresenter}; null when the screen has none.
 */
public final class PresenterFactory {

    private PresenterFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <P extends MvpPresenter<?>> P create(Class<?> screen) {
        CreatePresenter annotation = screen.getAnnotation(CreatePresenter.class);
        if (annotation == null) {
            return null;
        }
        try {
            Constructor<? extends MvpPresenter> constructor = annotation.value().getDeclaredConstructor();
            constructor.setAccessible(true);
            return (P) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create presenter " + annotation.value().getName(), e);
        }
    }
}
