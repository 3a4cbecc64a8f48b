/*
 * Base for holders that bind one VM; the in-variance lets a holder declared for a supertype accept
 * subtypes.
 */
package app.ui.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BindableViewHolder<in VM>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(viewModel: VM)
}
