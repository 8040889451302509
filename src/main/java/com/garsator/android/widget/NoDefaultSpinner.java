/*
 * A spinner that starts with no item selected and shows its prompt text in the closed field.
 * setAdapter wraps the given adapter in a dynamic proxy, then uses reflection to set AdapterView's
 * private selected and next-selected positions to -1. The proxy forwards every call to the wrapped
 * adapter except getView with a negative position, which gets a simple_spinner_item TextView
 * holding getPrompt().
 */
package com.garsator.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class NoDefaultSpinner extends AppCompatSpinner {

    public NoDefaultSpinner(Context context) {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(SpinnerAdapter orig) {
        // newProxy calls orig.getClass(), so a null adapter throws NullPointerException.
        final SpinnerAdapter adapter = newProxy(orig);

        super.setAdapter(adapter);

        try {
            // This runs after super.setAdapter so that the position set there is overwritten; both
            // the next and the current position must be -1.
            final Method m = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
            m.setAccessible(true);
            m.invoke(this, -1);

            final Method n = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
            n.setAccessible(true);
            n.invoke(this, -1);
        } catch (Exception e) {
            // Any reflection failure, such as the private method being absent, surfaces as an
            // unchecked exception.
            throw new RuntimeException(e);
        }
    }

    protected SpinnerAdapter newProxy(SpinnerAdapter obj) {
        // The proxy implements only SpinnerAdapter, so getAdapter() returns an object that cannot
        // be cast to the caller's concrete adapter class.
        return (SpinnerAdapter) Proxy.newProxyInstance(obj.getClass().getClassLoader(), new Class[]{SpinnerAdapter.class}, new SpinnerAdapterProxy(obj));
    }

    protected class SpinnerAdapterProxy implements InvocationHandler {

        protected SpinnerAdapter delegate;
        /**
         * Cached so invoke() can recognise getView calls by Method equality.
         */
        protected Method getView;

        protected SpinnerAdapterProxy(SpinnerAdapter delegate) {
            this.delegate = delegate;

            try {
                this.getView = SpinnerAdapter.class.getMethod("getView", int.class, View.class, ViewGroup.class);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                // The method check comes first, so args are cast only for getView; e.g.
                // getView(-1, null, parent) yields the prompt view, while getView(2, …) goes to
                // the delegate.
                return method.equals(this.getView)
                        && (Integer) (args[0]) < 0 ? getView((Integer) args[0],
                        (View) args[1], (ViewGroup) args[2]) : method.invoke(this.delegate,
                        args);
            } catch (InvocationTargetException e) {
                // Unwraps the exception so the delegate's own exceptions reach the caller
                // unchanged.
                throw e.getTargetException();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * getContext() and getPrompt() belong to the enclosing spinner.
         */
        protected View getView(int position, View convertView, ViewGroup parent) throws IllegalAccessException {
            if (position < 0) {
                final TextView v = (TextView) ((LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        android.R.layout.simple_spinner_item, parent, false);
                v.setText(getPrompt());

                return v;
            }

            return this.delegate.getView(position, convertView, parent);
        }
    }
}
