/*
 * Holds a value and pushes each assignment into a BehaviorSubject seeded with the default.
 */
package com.selriro.st.ktln

import io.reactivex.subjects.BehaviorSubject

class Variable<T : Any>(private val defaultValue: T) {
	val observable: BehaviorSubject<T> = BehaviorSubject.createDefault(defaultValue)
	
 	var value: T =defaultValue
		set(value) {
			field = value
			observable.onNext(value)
		}
}
