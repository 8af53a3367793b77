package com.amazon.client.framework.acf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;

import com.amazon.client.framework.acf.annotations.RegisteredComponent;
import com.amazon.geo.client.maps.ApplicationComponentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The application registry every component lookup rests on: registration under a type's name,
 * lookup through Required and Optional, and a factory built on first lookup. The registry is the
 * app's own ApplicationComponentManager, as MapsApplication creates it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ComponentizedApplicationTest.TestApplication.class)
public class ComponentizedApplicationTest {

    public static class TestApplication extends ComponentizedApplication {
        @Override
        protected ServiceRegistry createServiceRegistry() {
            return new ApplicationComponentManager(this);
        }
    }

    @RegisteredComponent("comp.app.test.Counter")
    public static class Counter extends ApplicationComponentAdapter {
        int mTrims;

        @Override
        public void onTrimMemory(int level) {
            mTrims++;
        }
    }

    @Test
    public void componentsAreFoundByTypeThroughRequiredAndOptional() {
        final Application app = RuntimeEnvironment.getApplication();
        final ServiceRegistry registry = Required.from(app, ServiceRegistry.class);
        final Counter counter = new Counter();
        ServiceRegistryUtil.register(registry, Counter.class, counter);

        assertSame(counter, Required.from(app, Counter.class));
        assertSame(counter, app.getSystemService("comp.app.test.Counter"));
        // A receiver's context is not the application, yet lookups reach the application.
        assertSame(counter, Optional.from(new ContextWrapper(app.getBaseContext()), Counter.class));
        // Platform services are found by type as well.
        assertNotNull(Required.from(app, ConnectivityManager.class));

        assertNull(Optional.from(app, Runnable.class));
        try {
            Required.from(app, Runnable.class);
            fail();
        } catch (MissingComponentException expected) {
        }
        // Registered under the name but of another type.
        registry.registerService(ServiceRegistryUtil.getName(Runnable.class), counter);
        try {
            Required.from(app, Runnable.class);
            fail();
        } catch (MissingComponentException expected) {
            assertTrue(expected.getCause() instanceof ClassCastException);
        }
    }

    @Test
    public void factoryIsBuiltOnFirstLookupOnly() {
        final Application app = RuntimeEnvironment.getApplication();
        final int[] built = new int[1];
        ServiceRegistryUtil.register(Required.from(app, ServiceRegistry.class), Counter.class,
                new ApplicationComponentFactory() {
                    @Override
                    protected ApplicationComponent onCreate(Context applicationContext) {
                        built[0]++;
                        return new Counter();
                    }
                });
        assertEquals(0, built[0]);

        final Counter counter = Required.from(app, Counter.class);
        assertSame(counter, Required.from(app, Counter.class));
        assertEquals(1, built[0]);

        // The built component, not the factory, receives the application's callbacks.
        app.onTrimMemory(Application.TRIM_MEMORY_BACKGROUND);
        assertEquals(1, counter.mTrims);
    }
}
