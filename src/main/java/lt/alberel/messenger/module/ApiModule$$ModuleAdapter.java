/*
 * Registers ApiModule's four provider methods with the Dagger 1 graph and wires up their
 * dependencies. Each binding here declares what it needs. attach asks the Linker for the binding
 * of every parameter by key, getDependencies reports those bindings so the graph can check them,
 * and get calls the module method with each dependency's value. The chain runs from endpoint to
 * rest adapter to API interface to controller, with context and account manager taken from
 * AndroidModule's keys. All four bindings are singletons, so each module method runs at most once
 * per graph.
 */
package lt.alberel.messenger.module;

import android.accounts.AccountManager;
import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

import lt.alberel.messenger.api.ApiController;
import lt.alberel.messenger.api.ApiInterface;
import lt.alberel.messenger.api.AlberelEndpoint;

import retrofit.RestAdapter;

/**
 * A manifest of {@code @Provides} methods for {@code ApiModule}.
 */
public final class ApiModule$$ModuleAdapter extends ModuleAdapter<ApiModule> {
  /**
   * Empty because nothing is injected through this module directly. The classes to inject are
   * listed by AndroidModule, which includes this module.
   */
  private static final String[] INJECTS = {

  };

  private static final Class<?>[] STATIC_INJECTIONS = {
  };

  /**
   * This module includes no further modules.
   */
  private static final Class<?>[] INCLUDES = {
  };

  public ApiModule$$ModuleAdapter() {
    // Uses the same flags as AndroidModule's adapter: not overriding, incomplete and library.
    super(ApiModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  /**
   * Lets the graph create ApiModule by itself through its no-argument constructor, so callers do
   * not need to pass an instance.
   */
  @Override
  public ApiModule newModule() {
    return new ApiModule();
  }

  @Override
  public void getBindings(BindingsGroup map, ApiModule module) {
    // These keys must match the strings used in the attach methods. For example, the controller's
    // request for the ApiInterfaceQualifier key resolves to the first binding.
    map.contributeProvidesBinding("@lt.alberel.messenger.module.ApiModule$ApiInterfaceQualifier()/lt.alberel.messenger.api.ApiInterface", new ProvideApiInterfaceProvidesAdapter(module));
    map.contributeProvidesBinding("lt.alberel.messenger.api.ApiController", new ProvideApiControllerProvidesAdapter(module));
    map.contributeProvidesBinding("@lt.alberel.messenger.module.ApiModule$AlberelEndpointQualifier()/lt.alberel.messenger.api.AlberelEndpoint", new ProvideAlberelEndpointProvidesAdapter(module));
    map.contributeProvidesBinding("@lt.alberel.messenger.module.ApiModule$RestAdapterQualifier()/retrofit.RestAdapter", new ProvideRestAdapterProvidesAdapter(module));
  }

  public static final class ProvideApiInterfaceProvidesAdapter extends ProvidesBinding<ApiInterface>
      implements Provider<ApiInterface> {
    private final ApiModule module;

    private Binding<RestAdapter> restAdapter;

    public ProvideApiInterfaceProvidesAdapter(ApiModule module) {
      // singleton=true mirrors @Singleton, so restAdapter.create runs only once and every consumer
      // shares the same interface object.
      super("@lt.alberel.messenger.module.ApiModule$ApiInterfaceQualifier()/lt.alberel.messenger.api.ApiInterface", true, "lt.alberel.messenger.module.ApiModule", "provideApiInterface");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // The restAdapter field stays null until attach runs, so the graph has to link this binding
      // before calling get. The key is looked up with this adapter's class loader.
      restAdapter = (Binding<RestAdapter>) linker.requestBinding("@lt.alberel.messenger.module.ApiModule$RestAdapterQualifier()/retrofit.RestAdapter", ApiModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting the RestAdapter binding lets the graph check, when it validates, that the
      // binding exists.
      getBindings.add(restAdapter);
    }

    @Override
    public ApiInterface get() {
      // restAdapter.get() returns the RestAdapter that its singleton binding holds.
      return module.provideApiInterface(restAdapter.get());
    }
  }

  public static final class ProvideApiControllerProvidesAdapter extends ProvidesBinding<ApiController>
      implements Provider<ApiController> {
    private final ApiModule module;

    private Binding<Context> context;
    private Binding<ApiInterface> apiInterface;
    private Binding<AccountManager> accountManager;
    private Binding<AlberelEndpoint> endpoint;

    public ProvideApiControllerProvidesAdapter(ApiModule module) {
      super("lt.alberel.messenger.api.ApiController", true, "lt.alberel.messenger.module.ApiModule", "provideApiController");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Two of these keys come from AndroidModule and two from this module. A key that is
      // misspelled stays unresolved when the graph is linked.
      context = (Binding<Context>) linker.requestBinding("@lt.alberel.messenger.module.AndroidModule$AppContextQualifier()/android.content.Context", ApiModule.class, getClass().getClassLoader());
      apiInterface = (Binding<ApiInterface>) linker.requestBinding("@lt.alberel.messenger.module.ApiModule$ApiInterfaceQualifier()/lt.alberel.messenger.api.ApiInterface", ApiModule.class, getClass().getClassLoader());
      accountManager = (Binding<AccountManager>) linker.requestBinding("@lt.alberel.messenger.module.AndroidModule$AccountManagerQualifier()/android.accounts.AccountManager", ApiModule.class, getClass().getClassLoader());
      endpoint = (Binding<AlberelEndpoint>) linker.requestBinding("@lt.alberel.messenger.module.ApiModule$AlberelEndpointQualifier()/lt.alberel.messenger.api.AlberelEndpoint", ApiModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
      getBindings.add(apiInterface);
      getBindings.add(accountManager);
      getBindings.add(endpoint);
    }

    @Override
    public ApiController get() {
      // The values are passed in the order provideApiController declares them: context, API
      // interface, account manager and endpoint.
      return module.provideApiController(context.get(), apiInterface.get(), accountManager.get(), endpoint.get());
    }
  }

  public static final class ProvideAlberelEndpointProvidesAdapter extends ProvidesBinding<AlberelEndpoint>
      implements Provider<AlberelEndpoint> {
    private final ApiModule module;

    private Binding<Context> context;

    public ProvideAlberelEndpointProvidesAdapter(ApiModule module) {
      super("@lt.alberel.messenger.module.ApiModule$AlberelEndpointQualifier()/lt.alberel.messenger.api.AlberelEndpoint", true, "lt.alberel.messenger.module.ApiModule", "provideAlberelEndpoint");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // provideAlberelEndpoint reads the base URL from preferences through this context. Because
      // the binding is a singleton, the URL is fixed once the endpoint is first built.
      context = (Binding<Context>) linker.requestBinding("@lt.alberel.messenger.module.AndroidModule$AppContextQualifier()/android.content.Context", ApiModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
    }

    @Override
    public AlberelEndpoint get() {
      return module.provideAlberelEndpoint(context.get());
    }
  }

  public static final class ProvideRestAdapterProvidesAdapter extends ProvidesBinding<RestAdapter>
      implements Provider<RestAdapter> {
    private final ApiModule module;

    private Binding<AlberelEndpoint> endpoint;
    private Binding<Context> context;

    public ProvideRestAdapterProvidesAdapter(ApiModule module) {
      super("@lt.alberel.messenger.module.ApiModule$RestAdapterQualifier()/retrofit.RestAdapter", true, "lt.alberel.messenger.module.ApiModule", "provideRestAdapter");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Both the RestAdapter binding and the ApiController binding request this singleton endpoint
      // key, so they share one AlberelEndpoint object.
      endpoint = (Binding<AlberelEndpoint>) linker.requestBinding("@lt.alberel.messenger.module.ApiModule$AlberelEndpointQualifier()/lt.alberel.messenger.api.AlberelEndpoint", ApiModule.class, getClass().getClassLoader());
      context = (Binding<Context>) linker.requestBinding("@lt.alberel.messenger.module.AndroidModule$AppContextQualifier()/android.content.Context", ApiModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(endpoint);
      getBindings.add(context);
    }

    @Override
    public RestAdapter get() {
      // The values are passed in the order of provideRestAdapter's parameters: endpoint, then
      // context.
      return module.provideRestAdapter(endpoint.get(), context.get());
    }
  }
}
