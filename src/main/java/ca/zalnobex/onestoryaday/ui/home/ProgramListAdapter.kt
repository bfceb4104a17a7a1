package ca.zalnobex.onestoryaday.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ca.zalnobex.onestoryaday.R
import ca.zalnobex.onestoryaday.data.local.database.entity.Program
import ca.zalnobex.onestoryaday.util.getDrawableFromAssets

class ProgramListAdapter(
    private val context: Context,
    private val listener: ClickListener,
) : RecyclerView.Adapter<ProgramListAdapter.ProgramViewHolder>() {

    /**
     * Empty until setAllProgramsList is called, so no rows are shown at first.
     */
    private var allProgramsList = listOf<Program>()

    interface ClickListener {
        /**
         * Indicate to the listener that a program has been clicked.
         *
         * @param programId - The ID of the clicked program
         */
        fun onProgramClick(programId: Int)
    }

    override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
    ): ProgramViewHolder {
        val programView = LayoutInflater.from(context)
                .inflate(R.layout.recyclerview_program_item, parent, false)

        return ProgramViewHolder(programView)
    }

    override fun onBindViewHolder(holder: ProgramViewHolder, position: Int) {
        holder.bind(allProgramsList[position])
    }

    override fun getItemCount(): Int = allProgramsList.size

    inner class ProgramViewHolder(private val programView: View) :
        RecyclerView.ViewHolder(programView) {

        private val title: TextView = programView.findViewById(R.id.program_item_title_textview)
        private val image: ImageView = programView.findViewById(R.id.program_item_imageview)
        private val unavailableOverlay: TextView = programView
            .findViewById(R.id.program_item_unavailable_textview)

        /**
         * Bind an existing field from the program list to the view holder view. Used to set the
         * values of the view holder
         *
         * @param program - The program to be shown in the view holder
         */
        fun bind(program: Program) {
            title.text = program.title
            // The cover image is reloaded from assets on every bind.
            image.setImageDrawable(getDrawableFromAssets(context, program.coverImageFilePath))

            // Both branches set the overlay and the listener because holders are recycled.
            // Otherwise a reused row could keep a stale overlay or click handler.
            when(program.isAvailable) {
                false -> {
                    unavailableOverlay.visibility = View.VISIBLE
                    // Removes any listener left over from a previous binding, so unavailable
                    // programs cannot be opened.
                    programView.setOnClickListener(null)
                }
                true -> {
                    // INVISIBLE rather than GONE keeps the overlay's space, so rows have the same
                    // size either way.
                    unavailableOverlay.visibility = View.INVISIBLE
                    // Reports the programId captured for this binding.
                    programView.setOnClickListener { listener.onProgramClick(program.programId) }
                }
            }
        }
    }

    /**
     * Set the list of programs to be shown in the RecyclerView and notify the adapter so that
     * the view can update to reflect the new info.
     *
     * @param programList: List of programs to be displayed in the RecyclerView
     */
    internal fun setAllProgramsList(programList: List<Program>) {
        // Replaces the whole list and redraws every row. There is no item-level diffing.
        this.allProgramsList = programList
        notifyDataSetChanged()
    }

}
