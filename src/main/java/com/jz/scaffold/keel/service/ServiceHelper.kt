package com.jz.scaffold.keel.service

import android.content.Context
import com.jz.basic.log.LogProxy
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's service registry (base framework). A part declares a service interface (in its
 * compat or iservice package) and registers its implementation at the program's start; any
 * other part looks it up with [getServiceProvider] without depending on the implementing part.
 *
 * Each service is made once, on its first lookup, and kept. When the implementation has an
 * `init(Context)` method (as the services here do) it is called once with the application context
 * given to [init]. A service with no registration, or whose implementing class is not in the
 * program, is looked up as null: every caller handles null.
 */
class ServiceHelper private constructor() {

    companion object {
        private const val TAG = "ServiceHelper"
        private val factories = ConcurrentHashMap<String, () -> Any?>()
        private val instances = ConcurrentHashMap<String, Any>()

        @Volatile
        private var appContext: Context? = null

        @JvmStatic
        fun init(context: Context) {
            appContext = context.applicationContext ?: context
        }

        /** Registers [factory] as the maker of [service]; a later registration replaces it. */
        @JvmStatic
        fun <T : Any> register(service: Class<T>, factory: () -> T) {
            factories[service.name] = factory
            instances.remove(service.name)
        }

        /**
         * Registers the implementation by class names, for parts that may not be in the program:
         * the class is loaded (and made with its no-argument constructor) on the first lookup.
         */
        @JvmStatic
        fun register(serviceName: String, implClassName: String) {
            factories[serviceName] = {
                try {
                    Class.forName(implClassName).getDeclaredConstructor().newInstance()
                } catch (e: ClassNotFoundException) {
                    LogProxy.instance().w(TAG, "$serviceName: no $implClassName in this program")
                    null
                }
            }
            instances.remove(serviceName)
        }

        @JvmStatic
        fun <T> getServiceProvider(service: Class<T>): T? {
            val name = service.name
            instances[name]?.let { return service.cast(it) }
            val factory = factories[name] ?: return null
            synchronized(instances) {
                instances[name]?.let { return service.cast(it) }
                val made = factory() ?: return null
                if (!service.isInstance(made)) {
                    LogProxy.instance().e(TAG, "${made.javaClass.name} does not implement $name")
                    return null
                }
                callInit(made)
                instances[name] = made
                return service.cast(made)
            }
        }

        @JvmStatic
        fun isRegistered(service: Class<*>): Boolean = factories.containsKey(service.name)

        private fun callInit(service: Any) {
            val method = try {
                service.javaClass.getMethod("init", Context::class.java)
            } catch (e: NoSuchMethodException) {
                return
            }
            method.invoke(service, appContext)
        }
    }
}
