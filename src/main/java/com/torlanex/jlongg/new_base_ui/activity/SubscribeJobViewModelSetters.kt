package com.torlanex.jlongg.new_base_ui.activity

import com.torlanex.jlongg.new_base_ui.viewmodel.SubscribeJobViewModel

// The subscription list page sets its view model's filters as setters (the view model keeps them as properties).
internal fun SubscribeJobViewModel.setCity(city: String) {
    this.city = city
}

internal fun SubscribeJobViewModel.setJobKey(jobKey: String) {
    this.jobKey = jobKey
}
