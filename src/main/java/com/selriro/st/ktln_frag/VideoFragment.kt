package com.selriro.st.ktln_frag

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.VideoView
import androidx.fragment.app.Fragment
import com.selriro.st.R

class  VideoFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i("VideoFragment", "onViewCreated: ")

        // The tutorial link comes as the "link" argument (see the graph's totorialFragment).
        val video = Uri.parse(arguments?.getString("link") ?: "")

        // Each call looks the view up again, and the !! throws if videoView is absent.
        this.view?.findViewById<VideoView>(R.id.videoView)!!.setVideoURI(video)
        this.view?.findViewById<VideoView>(R.id.videoView)!!.requestFocus()
        this.view?.findViewById<VideoView>(R.id.videoView)!!.setMediaController(MediaController(requireContext()))
        // The progress bar stays visible until the video is prepared; then it is hidden and
        // playback starts.
        this.view?.findViewById<VideoView>(R.id.videoView)!!.setOnPreparedListener{
            this.view?.findViewById<ProgressBar>(R.id.progressBar10)!!.visibility = View.INVISIBLE
            this.view?.findViewById<VideoView>(R.id.videoView)!!.start()
        }


        // Fit the video view to the screen keeping a 1.5 height/width ratio
        val width = resources.displayMetrics.widthPixels
        val height = resources.displayMetrics.heightPixels
        // sp is the screen's height/width ratio, for example 2340 / 1080 ≈ 2.17.
        val sp = height.toFloat() / width.toFloat()
        val prop = 1.5f

        val params = this.view?.findViewById<VideoView>(R.id.videoView)!!.layoutParams
        // A screen wider than the ratio (sp below 1.5) fills its height: 1200x1600 gives 1066x1600.
        if (prop > sp) {
            params.height = height
            params.width = (height / prop).toInt()
        } else {
            // Otherwise the width is filled: 1080x2340 gives 1080x1620.
            params.width = width
            params.height = (width * prop).toInt()
        }
        // The params are assigned back so the new size takes effect on the next layout.
        this.view?.findViewById<VideoView>(R.id.videoView)!!.layoutParams = params


    }


}
