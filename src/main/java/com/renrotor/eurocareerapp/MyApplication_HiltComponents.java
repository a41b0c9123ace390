package com.renrotor.eurocareerapp;

import com.renrotor.eurocareerapp.di.AppModule;
import com.renrotor.eurocareerapp.ui.MainActivity_GeneratedInjector;
import com.renrotor.eurocareerapp.ui.fragments.country.FlagsFragment_GeneratedInjector;
import com.renrotor.eurocareerapp.ui.fragments.jobs.JobViewModel_HiltModules;
import com.renrotor.eurocareerapp.ui.fragments.jobs.JobsFragment_GeneratedInjector;
import com.renrotor.eurocareerapp.ui.fragments.jobs.fragment.jobdetail.JobDetailViewModel_HiltModules;
import com.renrotor.eurocareerapp.ui.fragments.jobs.fragment.jobdetail.JobDetailsFragment_GeneratedInjector;
import com.renrotor.eurocareerapp.ui.fragments.login.SignInFragment_GeneratedInjector;
import com.renrotor.eurocareerapp.ui.fragments.login.SignInViewModel_HiltModules;
import com.renrotor.eurocareerapp.ui.fragments.register.RegisterFragment_GeneratedInjector;
import com.renrotor.eurocareerapp.ui.fragments.register.RegisterViewModel_HiltModules;
import com.renrotor.eurocareerapp.ui.fragments.splash.SplashFragment_GeneratedInjector;
import com.renrotor.eurocareerapp.ui.fragments.userdetails.UserDetailFragment_GeneratedInjector;
import com.renrotor.eurocareerapp.ui.fragments.userdetails.UserDetailViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * A container of static classes that contain Subcomponents for each scope.
 */
public final class MyApplication_HiltComponents {
  /**
   * Private constructor: this class only groups the nested components and modules and is never
   * instantiated.
   */
  private MyApplication_HiltComponents() {
  }

  /**
   * A component whose lifetime is the life of the application.
   */
  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements MyApplication_GeneratedInjector, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {
  }

  /**
   * A component whose lifetime is the life of the service.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    /**
     * A component whose lifetime is the life of the service.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * A component whose lifetime is the life of the activity retained object.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          JobDetailViewModel_HiltModules.KeyModule.class,
          JobViewModel_HiltModules.KeyModule.class,
          MyApplication_HiltComponents.ActivityCBuilderModule.class,
          MyApplication_HiltComponents.ViewModelCBuilderModule.class,
          RegisterViewModel_HiltModules.KeyModule.class,
          SignInViewModel_HiltModules.KeyModule.class,
          UserDetailViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
    /**
     * A component whose lifetime is the life of the activity retained object.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * A component whose lifetime is the life of the activity.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          MyApplication_HiltComponents.FragmentCBuilderModule.class,
          MyApplication_HiltComponents.ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
    /**
     * A component whose lifetime is the life of the activity.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * A component whose lifetime is the life of the ViewModel scoped to a synthetic
   * hilt_ViewModel::class key.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          JobDetailViewModel_HiltModules.BindsModule.class,
          JobViewModel_HiltModules.BindsModule.class,
          RegisterViewModel_HiltModules.BindsModule.class,
          SignInViewModel_HiltModules.BindsModule.class,
          UserDetailViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    /**
     * A component whose lifetime is the life of the ViewModel scoped to a synthetic
     * hilt_ViewModel::class key.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * A component whose lifetime is the life of the fragment.
   */
  @Subcomponent(
      modules = MyApplication_HiltComponents.ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FlagsFragment_GeneratedInjector, JobsFragment_GeneratedInjector, JobDetailsFragment_GeneratedInjector, SignInFragment_GeneratedInjector, RegisterFragment_GeneratedInjector, SplashFragment_GeneratedInjector, UserDetailFragment_GeneratedInjector, FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    /**
     * A component whose lifetime is the life of the fragment.
     */
    @Subcomponent.Builder
    abstract interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * A component whose lifetime is the life of the fragment's view.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    /**
     * A component whose lifetime is the life of the fragment's view.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * A component whose lifetime is the life of the view.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * A component whose lifetime is the life of the view.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Installed only in FragmentC, which makes FragmentC the parent of ViewWithFragmentC; the child
   * can read every fragment, activity and application binding.
   */
  @Module(
      subcomponents = MyApplication_HiltComponents.ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * Compiles only while ViewWithFragmentC.Builder extends ViewWithFragmentComponentBuilder; a
     * second binding of that type in one graph is a duplicate-binding error.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(MyApplication_HiltComponents.ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC, so each fragment component is a child of an activity component and can
   * use activity-level bindings.
   */
  @Module(
      subcomponents = MyApplication_HiltComponents.FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * Serves the FragmentComponentBuilderEntryPoint that ActivityC implements; FragmentC.Builder
     * must keep extending FragmentComponentBuilder.
     */
    @Binds
    FragmentComponentBuilder bind(MyApplication_HiltComponents.FragmentC.Builder builder);
  }

  /**
   * Also installed in ActivityC, beside the fragment builder: plain views hang off the activity
   * and, unlike ViewWithFragmentC, cannot see fragment bindings.
   */
  @Module(
      subcomponents = MyApplication_HiltComponents.ViewC.class
  )
  interface ViewCBuilderModule {
    /**
     * Serves the ViewComponentBuilderEntryPoint on ActivityC; without it that entry point has no
     * binding and the graph fails to compile.
     */
    @Binds
    ViewComponentBuilder bind(MyApplication_HiltComponents.ViewC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, not ActivityC, so view-model bindings cannot depend on
   * activity, fragment or view objects, only on retained and application ones.
   */
  @Module(
      subcomponents = MyApplication_HiltComponents.ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    /**
     * Lets ActivityRetainedC hand out ViewModelComponentBuilder without callers naming
     * ViewModelC.Builder, which must stay its subtype.
     */
    @Binds
    ViewModelComponentBuilder bind(MyApplication_HiltComponents.ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, making each activity component its child; activity bindings
   * may use retained bindings, never the reverse.
   */
  @Module(
      subcomponents = MyApplication_HiltComponents.ActivityC.class
  )
  interface ActivityCBuilderModule {
    /**
     * Serves the ActivityComponentBuilderEntryPoint on ActivityRetainedC; ActivityC.Builder must
     * remain a subtype of ActivityComponentBuilder.
     */
    @Binds
    ActivityComponentBuilder bind(MyApplication_HiltComponents.ActivityC.Builder builder);
  }

  /**
   * Installed in SingletonC, the root, so the retained component and everything below it inherit
   * AppModule and application-context bindings.
   */
  @Module(
      subcomponents = MyApplication_HiltComponents.ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * Serves SingletonC's retained-component builder entry point; removing it leaves that entry
     * point unbound and the graph fails to build.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(MyApplication_HiltComponents.ActivityRetainedC.Builder builder);
  }

  /**
   * Also installed in SingletonC: services sit directly under the application and share none of
   * the activity branch's bindings.
   */
  @Module(
      subcomponents = MyApplication_HiltComponents.ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * Serves SingletonC's ServiceComponentBuilderEntryPoint; ServiceC.Builder must keep extending
     * ServiceComponentBuilder.
     */
    @Binds
    ServiceComponentBuilder bind(MyApplication_HiltComponents.ServiceC.Builder builder);
  }
}
