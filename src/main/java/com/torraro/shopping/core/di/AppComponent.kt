/*
 * Defines the Dagger graph. AppComponent is built from the Application through its factory,
 * installs dagger-android's support module, binds ViewModelFactory as the
 * ViewModelProvider.Factory, and gets one injector per fragment listed in FragmentModule.
 * BaseFragment.onAttach fills a fragment's fields from that injector. The factory builds each
 * ViewModel with the singleton DataRepository, so all of them share one repository and its single
 * Retrofit api for the process.
 */
package com.torraro.shopping.core.di

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torraro.shopping.App
import com.torraro.shopping.core.data.DataRepository
import com.torraro.shopping.feature.authentication.AuthenCodeInputFragment
import com.torraro.shopping.feature.authentication.LoginFragment
import com.torraro.shopping.feature.authentication.LoginViewModel
import com.torraro.shopping.feature.authentication.RegistrationViewModel
import com.torraro.shopping.feature.authentication.accountinput.AccountInputFragment
import com.torraro.shopping.feature.authentication.forgotpassword.AuthenForgotCodeInputFragment
import com.torraro.shopping.feature.authentication.forgotpassword.ForgotPasswordFragment
import com.torraro.shopping.feature.authentication.forgotpassword.ForgotPasswordViewModel
import com.torraro.shopping.feature.authentication.forgotpassword.InputNewPasswordFragment
import com.torraro.shopping.feature.chat.ChatHostFragment
import com.torraro.shopping.feature.chat.ChatViewModel
import com.torraro.shopping.feature.chat.ContactFragment
import com.torraro.shopping.feature.chat.ConversationFragment
import com.torraro.shopping.feature.checkout.AddressFragment
import com.torraro.shopping.feature.checkout.CheckOutResultFragment
import com.torraro.shopping.feature.checkout.CheckOutResultFragmentSuccess
import com.torraro.shopping.feature.checkout.CheckOutViewModel
import com.torraro.shopping.feature.home.HomeFragment
import com.torraro.shopping.feature.home.HomeViewModel
import com.torraro.shopping.feature.store.StoreFragment
import com.torraro.shopping.feature.store.StoreViewModel
import dagger.Binds
import dagger.BindsInstance
import dagger.Component
import dagger.Module
import dagger.android.AndroidInjector
import dagger.android.ContributesAndroidInjector
import dagger.android.support.AndroidSupportInjectionModule
import javax.inject.Inject
import javax.inject.Singleton

/** Creates every ViewModel the screens ask for, each with the one DataRepository. */
@Singleton
class ViewModelFactory @Inject constructor(private val repository: DataRepository) : ViewModelProvider.Factory {
    /**
     * Each branch builds exactly the class asked for, so the unchecked cast to T holds.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
        LoginViewModel::class.java -> LoginViewModel(repository)
        RegistrationViewModel::class.java -> RegistrationViewModel(repository)
        ForgotPasswordViewModel::class.java -> ForgotPasswordViewModel(repository)
        HomeViewModel::class.java -> HomeViewModel(repository)
        StoreViewModel::class.java -> StoreViewModel(repository)
        ChatViewModel::class.java -> ChatViewModel(repository)
        CheckOutViewModel::class.java -> CheckOutViewModel(repository)
        else -> throw IllegalArgumentException("Unknown ViewModel $modelClass")
    } as T
}

@Module
abstract class AppModule {
    @Binds
    abstract fun viewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory
}

/** Every BaseFragment is injected when attached, so each one has its injector here. */
@Module
abstract class FragmentModule {
    /**
     * Each line makes Dagger generate a subcomponent for that fragment; without one,
     * AndroidSupportInjection.inject throws in onAttach.
     */
    @ContributesAndroidInjector abstract fun loginFragment(): LoginFragment
    @ContributesAndroidInjector abstract fun accountInputFragment(): AccountInputFragment
    @ContributesAndroidInjector abstract fun authenCodeInputFragment(): AuthenCodeInputFragment
    @ContributesAndroidInjector abstract fun forgotPasswordFragment(): ForgotPasswordFragment
    @ContributesAndroidInjector abstract fun authenForgotCodeInputFragment(): AuthenForgotCodeInputFragment
    @ContributesAndroidInjector abstract fun inputNewPasswordFragment(): InputNewPasswordFragment
    @ContributesAndroidInjector abstract fun homeFragment(): HomeFragment
    @ContributesAndroidInjector abstract fun storeFragment(): StoreFragment
    @ContributesAndroidInjector abstract fun chatHostFragment(): ChatHostFragment
    @ContributesAndroidInjector abstract fun conversationFragment(): ConversationFragment
    @ContributesAndroidInjector abstract fun contactFragment(): ContactFragment
    @ContributesAndroidInjector abstract fun addressFragment(): AddressFragment
    @ContributesAndroidInjector abstract fun checkOutResultFragment(): CheckOutResultFragment
    @ContributesAndroidInjector abstract fun checkOutResultFragmentSuccess(): CheckOutResultFragmentSuccess
}

/**
 * AndroidSupportInjectionModule supplies the injector maps that the generated subcomponents fill,
 * and DaggerApplication injects fragments from them.
 */
@Singleton
@Component(modules = [AndroidSupportInjectionModule::class, AppModule::class, FragmentModule::class])
interface AppComponent : AndroidInjector<App> {
    /**
     * The Application is bound as an instance, which is how DataRepository's constructor receives
     * it; App.applicationInjector calls create(this).
     */
    @Component.Factory
    interface Factory {
        fun create(@BindsInstance application: Application): AppComponent
    }
}
