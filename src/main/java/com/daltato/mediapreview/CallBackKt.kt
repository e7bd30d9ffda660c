package com.daltato.mediapreview
