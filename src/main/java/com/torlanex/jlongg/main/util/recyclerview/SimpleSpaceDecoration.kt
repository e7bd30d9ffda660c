package com.torlanex.jlongg.main.util.recyclerview

/** The old app's name of the base framework's space decoration. */
typealias SimpleSpaceDecoration = com.jz.basic.recyclerview.decoration.SimpleSpaceDecoration
