/*
 * Builds a host's presenters by reflection and gives them out by position, or as a whole list for
 * PresenterDispatch. The list is the only state. inject must run for a host before anything is
 * dispatched. The list keeps the @CreatePresenter order, so getPresenter(0) is the first class
 * named there.
 */
package com.ixreno.ewrite.base.mvp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates the presenters that a host's @CreatePresenter names, in the order given, and puts each
 * into the host's @PresenterVariable fields of that presenter's type.
 */
public class PresenterProviders {
    private final List<BasePresenter> mPresenters = new ArrayList<>();

    public static PresenterProviders inject(Object host) {
        PresenterProviders providers = new PresenterProviders();
        CreatePresenter annotation = host.getClass().getAnnotation(CreatePresenter.class);
        if (annotation == null) {
            return providers;
        }
        try {
            for (Class<?> cls : annotation.presenter()) {
                BasePresenter presenter = (BasePresenter) cls.newInstance();
                providers.mPresenters.add(presenter);
                // getDeclaredFields sees only fields declared by the host's own class, not
                // inherited ones. The type must match exactly, so a field typed as a supertype of
                // the presenter stays unset. A class named twice gets two instances, and its field
                // ends up holding the last one.
                for (Field field : host.getClass().getDeclaredFields()) {
                    if (field.isAnnotationPresent(PresenterVariable.class) && field.getType() == cls) {
                        field.setAccessible(true);
                        // Field.set ignores the target for a static field, so null is passed
                        // there.
                        field.set(Modifier.isStatic(field.getModifiers()) ? null : host, presenter);
                    }
                }
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot create the presenters of " + host.getClass(), e);
        }
        return providers;
    }

    @SuppressWarnings("unchecked")
    public <P extends BasePresenter> P getPresenter(int index) {
        // An index past the named classes throws IndexOutOfBoundsException. The cast is unchecked,
        // so a wrong P fails only where the result is used.
        return (P) mPresenters.get(index);
    }

    List<BasePresenter> getPresenters() {
        return mPresenters;
    }
}
