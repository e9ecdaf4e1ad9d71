// Replaces the Groupie library (com.xwray.groupie), which no registry here serves.
package com.xwray.groupie.kotlinandroidextensions

import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class GroupieViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
