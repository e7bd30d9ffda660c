package com.jz.common.keel.model.dto

class MiniAppQrcodeBean
class PaymentConfigInfoBean
class UploadFilesNewResultBean
