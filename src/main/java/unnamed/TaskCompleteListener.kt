/*
 * Wraps a Kotlin lambda as an OnCompleteListener and passes each completed task to it.
 */
package unnamed

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class TaskCompleteListener(val callback: (task: Task<Any>) -> Unit) : OnCompleteListener<Any> {
	override fun onComplete(task: Task<Any>) {
		callback(task)
	}
}
