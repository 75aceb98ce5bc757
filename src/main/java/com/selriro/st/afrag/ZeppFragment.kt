/*
 * Reads a TokenInfo handed over in the arguments, builds an ApiRepository over Retrofit and
 * OkHttp, and gives both to a TokenViewModel made through ViewModelFactory. It then fires one
 * tracker request on a background coroutine, parses the answer with Gson and posts it to the view
 * model's tracker. The view is only inflated, and onViewCreated just logs whether an app token is
 * present.
 */
package com.selriro.st.afrag

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.selriro.st.normezo.obj.TokenInfo
import com.selriro.st.obj.Const
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import com.selriro.st.databinding.FragmentWebBinding
import com.selriro.st.normezo.ApiRepository
import com.selriro.st.normezo.ContextInterceptor
import com.selriro.st.normezo.NormezoService
import com.selriro.st.normezo.NetworkInterceptor
import com.selriro.st.normezo.TokenViewModel
import com.selriro.st.normezo.ViewModelFactory
import com.selriro.st.normezo.TrackerResponse

class ZeppFragment : Fragment() {

    private lateinit var binding: FragmentWebBinding

    /**
     * Nullable and set once in onCreate; the coroutine and onViewCreated reach it only through
     * safe calls.
     */
    private var viewModel: TokenViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast has no "?", so a fragment created without a TokenInfo under "token" throws here
        // rather than running on without a token.
        val tokenInfo = arguments?.getSerializable("token") as TokenInfo


        // Only whether the app token exists reaches the log; its value is replaced.
        Log.i("TokenInfo6", "onCreate: ${if (tokenInfo.token_info?.app_token == null) null else "[hidden]"}")

        val apiRepository = createApiRepository()

        // Создаю ViewModel
        var factory = ViewModelFactory(apiRepository)
        // Keyed to this fragment's own viewModelStore, so the TokenViewModel lives and dies with
        // this fragment and is not shared with the activity.
        viewModel = ViewModelProvider(viewModelStore, factory)[TokenViewModel::class.java]


        // Set before the coroutine is launched, since the coroutine reads the token back from the
        // view model.
        viewModel?.info = tokenInfo

        // Службный запрос track
        lifecycleScope.launch(Dispatchers.IO) {
            val tokenViewModel = viewModel ?: return@launch
            val appToken = tokenViewModel.info?.token_info?.app_token
            val track = if (appToken != null) {
                val headers = tokenViewModel.buildHeaders(appToken)
                // execute() blocks until the call finishes, which is why the block runs on
                // Dispatchers.IO; the "?." lets a null call from getTracker yield a null response.
                tokenViewModel.api.getTracker(headers, Const.apiUserTracker())?.execute()
            } else {
                null
            }
            // A refused or missing answer (null body) gives a null result.
            val tracker = Gson().fromJson(track?.body(), TrackerResponse::class.java)
            Log.d("tokenInf5o", "trackid  ${track?.body()}  ")
            // postValue rather than setValue, because this runs off the main thread.
            tokenViewModel.tracker.postValue(tracker)
        }


    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Fills the lateinit binding, so reading it before onCreateView throws.
        binding = FragmentWebBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onCreate always runs before this, so the info set there is already in place.
        val appToken = viewModel?.info?.token_info?.app_token

        Log.i("viewM6586el", "initView: ${if (appToken == null) null else "[hidden]"}")
    }

    /**
     * Uses requireContext(), so it may only be called once the fragment is attached; onCreate
     * meets that.
     */
    private fun createApiRepository(): ApiRepository {
        // Логи
        val logging: HttpLoggingInterceptor = HttpLoggingInterceptor()

        // Клиент
        val client = OkHttpClient.Builder()
            .addInterceptor(ContextInterceptor(requireContext()))
            .followRedirects(false)
            .addInterceptor(logging)
            .build()

        // Клиент
        val client1 = OkHttpClient.Builder()
            .addNetworkInterceptor(NetworkInterceptor(requireContext()))
            .followRedirects(false)
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl(Const.apiUserUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .client(client1)
            .build()

        val normezoService: NormezoService = retrofit.create(NormezoService::class.java)

        // Сервис
        val retrofit2 = Retrofit.Builder()
            .baseUrl(Const.apiUserUrl())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()

        // This service comes from the Retrofit whose scalars converter is registered before Gson.
        // Retrofit asks converters in order, so String and primitive bodies are handled as plain
        // text and every other type goes to Gson.
        val normezoService2: NormezoService = retrofit2.create(NormezoService::class.java)
        // The repository is built on this service and its client, which carries
        // ContextInterceptor, logging and disabled redirects.
        val apiRepository = ApiRepository(normezoService2)
        return apiRepository
    }

}
