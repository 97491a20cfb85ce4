package com.d.jigsaw.app

enum class Screen { Start, Gallery, Puzzle, None }
