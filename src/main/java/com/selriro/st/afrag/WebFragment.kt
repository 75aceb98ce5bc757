/*
 * Sets up networking, a token view model and a WebView screen. onCreate builds two OkHttp/Retrofit
 * stacks on the same base URL. Only the login stack, which has an application interceptor, logging
 * and scalar-then-Gson converters, reaches ApiRepository, and through ViewModelFactory it yields
 * TokenViewModel. onViewCreated gives that view model a WebNavigator and takes its WebViewClient,
 * resets the WebView and sends two button taps to it. onCreate runs before onViewCreated, so the
 * view model is in place when the view uses it.
 */
package com.selriro.st.afrag

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.selriro.st.databinding.FragmentWebBinding
import com.selriro.st.normezo.ApiRepository
import com.selriro.st.normezo.ContextInterceptor
import com.selriro.st.normezo.NormezoService
import com.selriro.st.normezo.NetworkInterceptor
import com.selriro.st.normezo.TokenViewModel
import com.selriro.st.normezo.ViewModelFactory
import com.selriro.st.normezo.WebNavigator
import com.selriro.st.ktln.click
import com.selriro.st.obj.Const
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class WebFragment : Fragment() {
    /**
     * Assigned in onCreateView, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var _binding: FragmentWebBinding
    /**
     * Nullable, so each later call goes through ?. and does nothing while it is null.
     */
    var viewModel: TokenViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = requireContext()
        // No level is set, so it keeps the library default of Level.NONE and logs nothing.
        val logging = HttpLoggingInterceptor()
        // With followRedirects(false), 3xx responses come back to the caller instead of being
        // followed.
        val okHttpClient = OkHttpClient.Builder()
            .addNetworkInterceptor(NetworkInterceptor(context))
            .followRedirects(false)
            .build()
        val okHttpClientLogin = OkHttpClient.Builder()
                .addInterceptor(ContextInterceptor(context))
                .followRedirects(false)
                .addInterceptor(logging)
                .build()
        val retrofit = Retrofit.Builder()
                .baseUrl(Const.apiUserUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build()
        val normezoService: NormezoService = retrofit.create(NormezoService::class.java)
        // The login client also accepts plain-text responses
        val retrofitLogin = Retrofit.Builder()
                .baseUrl(Const.apiUserUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClientLogin)
                .build()
        val loginService: NormezoService = retrofitLogin.create(NormezoService::class.java)
        val apiRepository = ApiRepository(loginService)
        val factory = ViewModelFactory(apiRepository)
        // Scoped to this fragment's viewModelStore, so an existing instance survives configuration
        // changes and the factory is used only when none exists yet.
        viewModel = ViewModelProvider(viewModelStore, factory)[TokenViewModel::class.java]
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentWebBinding.inflate(inflater, container, false)
        return _binding.root
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val navGraphController = WebNavigator(this)

        // Set on every view creation, replacing any navigator from an earlier view.
        viewModel?.navigator = navGraphController
        // If the view model offers no client, the WebView keeps its default one.
        viewModel?.webViewClient?.let { _binding.webView.webViewClient = it }

        _binding.webView.clearCache(true)
        _binding.webView.clearHistory()

        _binding.webView.settings.javaScriptEnabled = true
        _binding.webView.settings.javaScriptCanOpenWindowsAutomatically = true

        // button73 maps to clickNo and button71 to clickYes.
        _binding.button73.click {
            viewModel?.clickNo()
        }

        _binding.button71.click {
            viewModel?.clickYes()
        }
    }
}
