/*
 * Shows whether the content Uri this activity was launched with names a .bin file, then on a
 * button press copies that content into a cached file and opens MainMenu with the copy's path.
 * onCreate only sets the status text. The button handler repeats the checks, runs the copy on the
 * IO dispatcher and stores the result in cache. checkInfo must run after that assignment, since it
 * reads cache for the "fileName" extra.
 */
package com.selriro.st.ktln

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.selriro.st.R
import com.selriro.st.ktln_alert.MainMenu
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class SwitchInstall : AppCompatActivity() {
	/**
	 * Stays null until a copy succeeds; a copy that throws leaves the previous value in place.
	 */
	var cache: File? = null
	
	/**
	 * Must run on the main thread because it starts an activity. The cached copy is read only when
	 * one exists.
	 */
	fun checkInfo(inputFileName: String) {
		cache?.let {
			it.readBytes()
		}
		Log.i("che34fo--", "inputFileName: $inputFileName")
		val intent = Intent(this, MainMenu::class.java)
		// When no copy has been stored, cache?.path is null and MainMenu receives a null extra.
		intent.putExtra("fileName", cache?.path)
		startActivity(intent)

	}
	
	@SuppressLint("SetTextI18n")
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_switch_install)
		val data: Uri? = intent.data
		
		
		if (data != null) {
			val resolver = contentResolver
			val inputFileName = getContentName(resolver, data)
			if (inputFileName == null) {
				findViewById<TextView>(R.id.textView112).text = getString(R.string.not_found_file) + "}"

			} else if (!inputFileName.endsWith(".bin")) {
				// The check is case-sensitive, so a name such as "a.BIN" is rejected.
				findViewById<TextView>(R.id.textView112).text = "Wrong format the file"

			} else {
				findViewById<TextView>(R.id.textView112).text =getString(R.string.check_file)+ "\n" + inputFileName
			}

			

		} else {
			findViewById<TextView>(R.id.textView112).text = getString(R.string.not_found_file) + "}"

			findViewById<Button>(R.id.button68).visibility = View.VISIBLE
		}
		val button = findViewById<Button>(R.id.button68)
		// data and the name are checked again here; each failure writes its message and returns
		// before any copy starts.
		button.click {
			if (data == null) {
				findViewById<TextView>(R.id.textView112).text = getString(R.string.not_found_file) + "}"
				return@click
			}
			val resolver = contentResolver
			val inputFileName = getContentName(resolver, data) ?: run {
				findViewById<TextView>(R.id.textView112).text = getString(R.string.not_found_file) + "}"
				return@click
			}
			if (!inputFileName.endsWith(".bin")) {
				findViewById<TextView>(R.id.textView112).text = "Wrong format the file"
				return@click
			}
			findViewById<TextView>(R.id.textView112).text = getString(R.string.check_file)+ "\n" + inputFileName
			Log.i("e233ccc3", "inputFileName: $inputFileName")
			// The copy runs on the IO dispatcher. Anything that touches views or starts an
			// activity switches back to Main first, the message of a failed copy too.
			lifecycleScope.launch(Dispatchers.IO) {
				try {
					cache = copyToCache(this@SwitchInstall, resolver, data, inputFileName)

					// cache is a File?, so a null result throws here and lands in the catch below.
					Log.i("e233ccc3", "cache: " + cache!!.path)

					if (inputFileName.endsWith(".wfz")) {

						cache?.let {

							it.wfzInfo(
								cacheDir = cacheDir, fileNameSave =
								pathSaveFile(
									this@SwitchInstall, it
								)
							)
						}
					} else if (inputFileName.endsWith(".bin")) {
						withContext(Dispatchers.Main) {
							checkInfo(inputFileName)
						}

					}else{
						withContext(Dispatchers.Main) {
							findViewById<TextView>(R.id.textView112).text = getString(R.string.no_data_error)

						}
					}

				} catch (e: Exception) {
					// Falls back to toString when the exception carries no message.
					withContext(Dispatchers.Main) {
						show(
							e.localizedMessage ?: e.toString()
						)
					}
				}
			}
		}


	}
	
}
