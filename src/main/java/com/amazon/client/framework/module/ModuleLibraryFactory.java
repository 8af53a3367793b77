/*
 * Creates views for a LayoutInflater by loading the tag name through the class loader of the
 * context it holds, trying the bare name first and then three framework package prefixes. The
 * context is held weakly, so once it has been collected every call returns null and the inflater
 * falls back to its own view creation. getActivity and setContext let ModuleFragmentContextManager
 * detect a factory still bound to an earlier activity and repoint it.
 */
package com.amazon.client.framework.module;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.amazon.client.framework.acf.Optional;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ModuleLibraryFactory implements LayoutInflater.Factory2 {

  private WeakReference<Context> mContext;

  /**
   * Order matters: the empty prefix lets fully qualified tags load as written, while a bare
   * "TextView" misses there and then resolves as android.widget.TextView on the second try.
   */
  private String[] namespaces = { "", "android.widget.", "android.view.", "android.webkit."};

  public ModuleLibraryFactory(Context context) {
    mContext = new WeakReference<Context>(context);
  }

  @Override
  public View onCreateView(final String className, Context context, AttributeSet attrs) {
    return onCreateView(null, className, context, attrs);
  }

  @Override
  public View onCreateView(View parent, final String className, Context context, AttributeSet attrs) {
    // No strong reference is kept past this call, so the context can still be collected between
    // inflations.
    Context moduleContext = mContext.get();

    if (moduleContext == null) {
      return null;
    }

    try {
      // Try each namespace prefix in turn with the module's class loader
      for (int i = 0; i < namespaces.length; ++i) {
        try {
          String classFullName = namespaces[i] + className;
          Class<?> classConstructor = moduleContext.getClassLoader().loadClass(classFullName);
          Constructor<?> constructor = classConstructor.getConstructor(Context.class, AttributeSet.class);
          // The view is built with the held context rather than the context argument, and needs a
          // public (Context, AttributeSet) constructor.
          return (View) constructor.newInstance(moduleContext, attrs);
        } catch (ClassNotFoundException e) {
          // Misses on earlier prefixes are expected; only the final miss is printed.
          if (i == namespaces.length - 1) {
            e.printStackTrace();
          }
        }
      }
      return null;
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    }
    catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
    catch (InstantiationException e) {
      e.printStackTrace();
    }
    catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    catch (InvocationTargetException e) {
      e.printStackTrace();
    }

    return null;
  }

  public Activity getActivity() {
    Context context = mContext.get();
    // Null when the held context has been collected; otherwise whatever Optional.from yields for
    // Activity.
    return context == null ? null : Optional.from(context, Activity.class);
  }

  public void setContext(Context context) {
    mContext = new WeakReference<Context>(context);
  }
}
