package ca.zalnobex.onestoryaday.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ca.zalnobex.onestoryaday.R
import ca.zalnobex.onestoryaday.util.getLanguageList

/**
 * language is the index of the currently selected row. It is fixed for the life of this adapter.
 */
class LanguageAdapter(private val context: Context, private val listener: Listener,
                      private val language: Int):
        RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    interface Listener {
        /**
         * Indicate to the listener that a language has been clicked
         *
         * @param position - The position in the list of where the language exists
         */
        fun onLanguageClick(position: Int)
    }

    override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
    ): LanguageAdapter.LanguageViewHolder {
        val languageView = LayoutInflater.from(context)
                .inflate(R.layout.recyclerview_language_item, parent, false)

        return LanguageViewHolder(languageView)
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        // The row whose position equals the selected language index is drawn as selected.
        holder.bind(position, language == position)
    }

    /**
     * The row count follows getLanguageList(), so a language index outside it marks no row.
     */
    override fun getItemCount(): Int = getLanguageList().size

    inner class LanguageViewHolder(private val languageView: View) :
            RecyclerView.ViewHolder(languageView) {

        private val titleTextView: TextView = languageView.findViewById(R.id.language_title)

        /**
         * Bind an existing field from the language list to the view holder view. Used to set the
         * text value of the view holder
         *
         * @param position - The position in the list of where the language exists
         */
        fun bind(position: Int, isSelected: Boolean) {
            titleTextView.text = getLanguageList()[position]
            // Unselected rows lose their compound drawables. The selected row gets the layout's
            // marker back, as a recycled row may have lost it.
            if (!isSelected) {
                titleTextView.setCompoundDrawables(null, null, null, null)
            } else {
                titleTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.language_selected_marker, 0)
            }
            // The position is captured at bind time and reported as the new language index.
            languageView.setOnClickListener { listener.onLanguageClick(position) }
        }

    }

}
