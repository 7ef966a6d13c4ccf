/*
 * Shows related stores as a single-choice list of name chips, drawing the chosen one as selected
 * and reporting it through itemClick. Selection lives in each StoreModel's isSelected flag, which
 * the click handler changes in place in the shared list. Binding only reads that flag through
 * selectedUI, so a rebind after notifyItemChanged redraws a row from it.
 */
package com.torraro.shopping.feature.store.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torraro.shopping.feature.store.model.StoreModel
import com.jrff.jffoods.R

class RelatedStoreAdapter(
    var relatedStores: List<StoreModel>,
    var itemClick: (StoreModel) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_related_store, parent, false)
        return RelatedStoreAdapter.ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return relatedStores.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = relatedStores[position]
        holder.itemView.findViewById<TextView>(R.id.tv_store_name).text = item.name

        // Redraw from the model on every bind, since a recycled holder may still carry the
        // previous row's colors.
        selectedUI(item.isSelected, holder)

        // Clicking the store that is already selected skips it in the loop, keeps it selected and
        // still calls itemClick again.
        holder.itemView.setOnClickListener {
            // Deselect the first other store that is currently selected
            for (store in relatedStores) {
                if (store.isSelected && store.storeId != item.storeId) {
                    store.isSelected = false
                    notifyItemChanged(relatedStores.indexOf(store))
                    break
                }
            }

            item.isSelected = true
            // The clicked row is restyled directly through its holder instead of being notified.
            selectedUI(true, holder)
            itemClick.invoke(item)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    /**
     * Selected rows get white text on bg_red_border, and the others get qdeli_primaryColor text on
     * red_border.
     */
    fun selectedUI(isSelected: Boolean, holder: RecyclerView.ViewHolder) {

        holder.itemView.findViewById<TextView>(R.id.tv_store_name).setTextColor(
            if (isSelected) {
                Color.WHITE
            } else {
                holder.itemView.context.resources.getColor(R.color.qdeli_primaryColor)
            }
        )
        holder.itemView.findViewById<LinearLayout>(R.id.ll_selection).background =
            if (isSelected) holder.itemView.context.resources.getDrawable(R.drawable.bg_red_border)
            else holder.itemView.context.resources.getDrawable(R.drawable.red_border)
    }
}
