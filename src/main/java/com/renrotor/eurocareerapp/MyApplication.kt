/*
 * Builds the app's Hilt singleton component by hand and injects the application with it. It then
 * opens the app's private SharedPreferences and editor in Constant for other code to use.
 * ApplicationComponentManager runs the supplier only on the first generatedComponent call, which
 * onCreate makes first, so the component exists before super.onCreate runs.
 */
package com.renrotor.eurocareerapp

import android.app.Application
import android.content.Context
import com.renrotor.eurocareerapp.util.Constant
import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.android.internal.managers.ComponentSupplier
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.internal.GeneratedComponentManagerHolder

/**
 * Not @HiltAndroidApp: that would make Hilt regenerate the checked-in MyApplication_HiltComponents and
 * MyApplication_GeneratedInjector. This class does by hand what a generated Hilt_MyApplication does.
 */
class MyApplication : Application(), GeneratedComponentManagerHolder {

    /**
     * The component gets this application as its ApplicationContext, the context that AppModule's
     * providers receive.
     */
    private val componentManager = ApplicationComponentManager(ComponentSupplier {
        DaggerMyApplication_HiltComponents_SingletonC.builder()
            .applicationContextModule(ApplicationContextModule(this))
            .build()
    })

    override fun componentManager(): ApplicationComponentManager = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onCreate() {
        (generatedComponent() as MyApplication_GeneratedInjector).injectMyApplication(this)
        super.onCreate()
        // The file is named after the package; tests and screens read selectedFlag through this
        // object, so it has to be set before any screen runs.
        Constant.sharedPreferences = getSharedPreferences(packageName, Context.MODE_PRIVATE)
        Constant.editor = Constant.sharedPreferences?.edit()
    }
}
