package com.torlanex.jlongg.main.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts ARouter with the app's routes. ARouter finds the tables its annotation processor writes by
 * scanning the APK's dex files, which the JVM does not have; here the build writes the table from the
 * {@code @Route} annotations in the sources (build/routes.py, into META-INF/arouter-routes.txt) and
 * this class registers each group with {@code addRouteGroupDynamic}. ARouter's own group (its
 * interceptor and auto-wiring services) is registered the same way, before init, so that init finds
 * its interceptor service.
 */
public final class ARouterRoutes {
    static final String TABLE = "META-INF/arouter-routes.txt";
    private static final String[] OWN_GROUPS = {"com.alibaba.android.arouter.routes.ARouter$$Group$$arouter"};
    private static final String OWN_PROVIDERS = "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi";
    private static final String SERVICE_GROUP = "service";
    /** The app's services ARouter knows: implementation class → service interface name. */
    private static final Map<Class<?>, String> SERVICES = new HashMap<>();

    private ARouterRoutes() {
    }

    public static void start(Application application) {
        try {
            for (String name : OWN_GROUPS) {
                IRouteGroup group = (IRouteGroup) Class.forName(name).getConstructor().newInstance();
                LogisticsCenter.addRouteGroupDynamic("arouter", group);
            }
            IProviderGroup providers = (IProviderGroup) Class.forName(OWN_PROVIDERS).getConstructor().newInstance();
            Field index = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("providersIndex");
            index.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<String, RouteMeta> providersIndex = (Map<String, RouteMeta>) index.get(null);
            providers.loadInto(providersIndex);
            registerAppRoutes(ARouterRoutes.class.getClassLoader());
        } catch (Exception e) {
            throw new IllegalStateException("ARouter routes could not be registered", e);
        }
        ARouter.init(application);
        // A process starts one Application; a test run starts one per test in the same JVM, where
        // ARouter is already started: point it at the current Application.
        rebindContext(application);
    }

    /**
     * A service the Application registers with ServiceHelper by name ([service] its interface, [impl] the
     * implementing class), found by ARouter's {@code navigation(Class)} too: under the interface's name in
     * ARouter's providers index, answered with the instance ServiceHelper makes (one instance for both
     * lookups). An implementation not in the program, or not an ARouter provider, is left to ServiceHelper.
     */
    @SuppressWarnings("unchecked")
    public static void registerService(String service, String impl) {
        Class<?> cls;
        try {
            cls = Class.forName(impl, false, ARouterRoutes.class.getClassLoader());
        } catch (ClassNotFoundException notInProgram) {
            return;
        }
        if (!IProvider.class.isAssignableFrom(cls)) {
            return;
        }
        RouteMeta meta = RouteMeta.build(RouteType.PROVIDER, cls, "/" + SERVICE_GROUP + "/" + service, SERVICE_GROUP, null, -1, Integer.MIN_VALUE);
        try {
            ((Map<String, RouteMeta>) warehouse("providersIndex").get(null)).put(service, meta);
            LogisticsCenter.addRouteGroupDynamic(SERVICE_GROUP, atlas -> atlas.put(meta.getPath(), meta));
            Field providers = warehouse("providers");
            Map<Class, IProvider> made = (Map<Class, IProvider>) providers.get(null);
            if (!(made instanceof SharedProviders)) {
                providers.set(null, new SharedProviders(made));
            }
        } catch (Exception e) {
            throw new IllegalStateException("ARouter could not register " + service, e);
        }
        synchronized (SERVICES) {
            SERVICES.put(cls, service);
        }
    }

    private static Field warehouse(String name) throws ReflectiveOperationException {
        Field f = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** ARouter's made providers, where an app service is the instance ServiceHelper makes. */
    @SuppressWarnings("rawtypes")
    private static final class SharedProviders extends HashMap<Class, IProvider> {
        SharedProviders(Map<Class, IProvider> made) {
            super(made);
        }

        @Override
        public IProvider get(Object impl) {
            String service;
            synchronized (SERVICES) {
                service = SERVICES.get(impl);
            }
            if (service == null) {
                return super.get(impl);
            }
            try {
                return (IProvider) com.jz.scaffold.keel.service.ServiceHelper.getServiceProvider(Class.forName(service));
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
    }

    /** Registers the routes of the table, one ARouter group per route group. Returns the number of routes. */
    static int registerAppRoutes(ClassLoader loader) throws Exception {
        Map<String, List<String[]>> groups = new LinkedHashMap<>();
        InputStream in = loader.getResourceAsStream(TABLE);
        if (in == null) {
            return 0;
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                String[] row = line.split("\t");
                if (row.length == 3) {
                    groups.computeIfAbsent(row[1], k -> new ArrayList<>()).add(row);
                }
            }
        }
        int count = 0;
        for (Map.Entry<String, List<String[]>> e : groups.entrySet()) {
            List<RouteMeta> metas = new ArrayList<>();
            for (String[] row : e.getValue()) {
                Class<?> cls;
                try {
                    cls = Class.forName(row[2], false, loader);
                } catch (ClassNotFoundException notBuilt) {
                    continue;
                }
                metas.add(RouteMeta.build(typeOf(cls), cls, row[0], row[1], null, -1, Integer.MIN_VALUE));
            }
            count += metas.size();
            LogisticsCenter.addRouteGroupDynamic(e.getKey(), atlas -> {
                for (RouteMeta m : metas) {
                    atlas.put(m.getPath(), m);
                }
            });
        }
        return count;
    }

    static RouteType typeOf(Class<?> cls) {
        if (Activity.class.isAssignableFrom(cls)) {
            return RouteType.ACTIVITY;
        }
        if (IProvider.class.isAssignableFrom(cls)) {
            return RouteType.PROVIDER;
        }
        if (androidx.fragment.app.Fragment.class.isAssignableFrom(cls) || android.app.Fragment.class.isAssignableFrom(cls)) {
            return RouteType.FRAGMENT;
        }
        return RouteType.UNKNOWN;
    }

    private static void rebindContext(Context context) {
        try {
            Class<?> inner = Class.forName("com.alibaba.android.arouter.launcher._ARouter");
            Field f = inner.getDeclaredField("mContext");
            f.setAccessible(true);
            f.set(null, context);
            Field lc = LogisticsCenter.class.getDeclaredField("mContext");
            lc.setAccessible(true);
            lc.set(null, context);
        } catch (ReflectiveOperationException ignored) {
            // ARouter keeps the context it was started with
        }
    }
}
