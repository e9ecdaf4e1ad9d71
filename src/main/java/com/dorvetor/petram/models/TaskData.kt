package com.dorvetor.petram.models

/** componentId: the component whose action completes the task; componentHighlightColor: its pulse colour. */
class TaskData(val componentId: String?, val componentHighlightColor: String?)
