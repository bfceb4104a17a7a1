/*
 * Builds the navigation action that opens a program. The factory wraps the program id, which
 * reaches the NavController as action R.id.action_open_program with the id stored under
 * "programId" in the argument Bundle.
 */
package ca.zalnobex.onestoryaday.ui.home

import android.os.Bundle
import androidx.navigation.NavDirections
import ca.zalnobex.onestoryaday.R

class HomeFragmentDirections private constructor() {
  private data class ActionOpenProgram(val programId: Int = 0) : NavDirections {
    override fun getActionId(): Int = R.id.action_open_program

    override fun getArguments(): Bundle = Bundle().apply {
      putInt("programId", this@ActionOpenProgram.programId)
    }
  }

  companion object {
    fun actionOpenProgram(programId: Int = 0): NavDirections = ActionOpenProgram(programId)
  }
}
