/*
 * One assignment step; its done flag drives the assignment's status.
 */
package com.dorvetor.petram.models

class AssignmentTask(
    val id: String,
    val title: String?,
    val taskType: AssignmentTaskType,
    val taskData: TaskData,
    val done: Boolean
)

enum class AssignmentTaskType { ComponentActioned, Acknowledge }
