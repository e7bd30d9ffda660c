/*
 * Wraps a media picker library and a preview component in Context and Activity extension
 * functions. The album, system gallery and camera functions each build a PictureSelector model and
 * attach compress, crop and sandbox engines. They start it through the ActivityResultLauncher when
 * one is given, or else through a request code. getMediaList reads the returned Intent into
 * VideoEntity and ImageEntity objects, and the list helpers filter those. The preview overloads
 * hand YPMedia lists to MediaPreview's default instance, and two of them first write the shared
 * DefaultPreviewConfig.longTouchSaveImage flag.
 */
package com.daltato.picture_selector

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.luck.picture.lib.basic.PictureSelectionModel
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectorConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnSelectLimitTipsListener
import com.daltato.data.net.media.ImageEntity
import com.daltato.data.net.media.VideoEntity
import com.daltato.mediapreview.DefaultPreviewConfig
import com.daltato.mediapreview.LifecycleCallback
import com.daltato.mediapreview.MediaPreview
import com.daltato.mediapreview.VideoClickEventAdapt
import com.daltato.mediapreview.VideoStateListenerAdapter
import com.daltato.mediapreview.YPMedia
import com.daltato.mediapreview.ext.convert2YpMedia
import com.daltato.utils.system.toast.ToastUtils

//图库选择回调码
const val REQUEST_ALBUM = 1024
//图库选择回调码
const val REQUEST_SYSTEM_ALBUM = 1025
//系统瞄准框进入拍照
const val REQUEST_SYSTEM_CAMERA = 1026


/**
 * 打开picture_selector选择框
 * @param maxImageNum 最多选择的图片数量
 * @param maxVideoHintNum 最多选择的视频数量,提示语使用
 * @param maxVideoNum 最多选择的视频数量
 * @param minVideoDuration 视频最小时长
 * @param maxVideoDuration 视频最大时长
 * @param maxFileKbSize 选择的视频最大大小
 * @param isCrop 是否有裁剪框(mode为单选)
 * @param isCompress 是否进行压缩
 * @param isGif 是否可选gif
 */
fun Context.openAlbum(
           launcher: ActivityResultLauncher<Intent>?=null,
           sectionMode:Int? = null,//是否单选
           requestCode: Int = REQUEST_ALBUM,
           maxImageNum: Int = 6,
           maxVideoHintNum: Int = 0,
           maxVideoNum: Int = 0,
           minVideoDuration: Int = 5,
           maxVideoDuration: Int = 60,
           maxFileKbSize: Long = 102400L,
           isCrop:Boolean=false,
           isCompress:Boolean=true,
           isGif:Boolean=false,
           leastCompressSize:Int=100,
           builder: PictureSelectionModel.() -> PictureSelectionModel = { this }
) {
    // The MIME filter comes from the two limits: only images when the video limit is zero, only
    // videos when the image limit is zero, otherwise both. For example, 6 and 0 gives ofImage,
    // while 0 and 0 matches neither of the first branches and falls to ofAll.
    val typeFlag = if(maxImageNum > 0 && maxVideoNum ==0 )   SelectMimeType.ofImage()
      else if(maxImageNum == 0 && maxVideoNum > 0) SelectMimeType.ofVideo()
      else SelectMimeType.ofAll()
    // A sectionMode passed by the caller wins. Otherwise the limit pairs (1,0), (0,1) and (1,1)
    // give single mode 1, and any other pair gives 2, so the defaults (6,0) open in multi-select.
    val curSectionMode = (sectionMode?:if((maxImageNum ==1 && maxVideoNum ==0)||
        (maxImageNum ==0 && maxVideoNum ==1) ||
            (maxImageNum ==1 && maxVideoNum ==1)) 1 else 2)
    // Later statements keep calling on this same model, so everything set below applies before it
    // is launched.
    val model=PictureSelector.create(this).openGallery(typeFlag)
          .setSelectionMode(curSectionMode/**1 单选 2多选**/
    )
          .isWithSelectVideoImage(true)  //是否可以多选视频和图片
          .setImageEngine(GlideEngine.createGlideEngine())// //载入图片
          .setVideoPlayerEngine(ExoPlayerEngine())
          .isVideoPauseResumePlay(true)//试听视频时长图标基础点击是可以继续播放和暂停 true 红色
    // The compression engine is attached only when isCompress is true. leastCompressSize is passed
    // to it unchanged.
    if(isCompress){
        model.setCompressEngine(CompressEngine(leastCompressSize))
    }
    // This checks the caller's sectionMode, not curSectionMode, so a single mode inferred from the
    // limits does not turn cropping on.
    if((sectionMode == 1) && isCrop){
        model.setCropEngine(ImageFileCropEngine())
    }
    // The total selection limit is the image limit unless that is zero, in which case the video
    // limit is used: (0,3) gives 3. The caller's builder lambda runs after all of these settings,
    // so it can override any of them.
    model.setSandboxFileEngine(DaltatoSandboxFileEngine())
          .isDisplayCamera(false)//不显示拍照按钮
          .setMaxSelectNum(if(maxImageNum == 0)maxVideoNum else maxImageNum)
          .setSelectMinDurationSecond(minVideoDuration)//视频 最小时长
          .setSelectMaxDurationSecond(maxVideoDuration)//视频 最大秒数
          .setMaxVideoSelectNum(maxVideoNum)//视频最多选择个数
          .setSelectMaxFileSize(maxFileKbSize)//最大选中文件大小
          .isDirectReturnSingle(true)//视频选择一个就直接返回了
          .isGif(isGif)//是否可以可多选Gif
          .setSkipCropMimeType(PictureMimeType.ofWEBP(), PictureMimeType.ofGIF())
            .builder()
    // A non-null launcher takes priority, and requestCode is used only when no launcher is given.
    if(launcher!=null){
        model.forResult(launcher)
    }else{
        model.forResult(requestCode)
    }
    // maxVideoHintNum only feeds the text of the video-count tip. It is separate from maxVideoNum,
    // which sets the actual video limit.
    model.setSelectLimitTipsListener(initOnSelectLimitTipsListener(maxVideoHintNum))

}

/**
 * Adapts onSelectLimitTips into the library's listener interface and captures maxVideoHintNum for
 * the tip text.
 */
private fun initOnSelectLimitTipsListener(maxVideoHintNum: Int) =
    (OnSelectLimitTipsListener { context, media, config, type ->
        onSelectLimitTips(maxVideoHintNum, context, media, config, type)
    })

/**
 * Shows a toast for limit types 1, 4, 6, 8 and 9 and returns true for them. Any other type shows
 * nothing and returns false.
 */
private fun onSelectLimitTips(
  maxVideoHintNum: Int,
  context: Context?,
  media: LocalMedia?,
  config: SelectorConfig?,
  type: Int
):Boolean{
    var isTips = true
    when (type) {
        // type 1 is the file size limit. config is dereferenced with !!, so a null config throws
        // here.
        1 -> {
            //设置的文件对象限制
            ToastUtils(context).showShort("请选择小于${config!!.selectMaxFileSize / 1024 / 1024}M的视频")
        }
        4 -> {
            //超过最多可选数量
            val allMaxSelectNum = config?.maxSelectNum ?: 0
            var tips = "最多只能选择${allMaxSelectNum}张图片"
            // The !! on maxVideoSelectNum throws if config is null, even though the line above
            // tolerated a null config.
            if (config?.maxVideoSelectNum!! > 0 && allMaxSelectNum > 0) {
                tips = "最多只能选择${allMaxSelectNum}张图片或视频"
            }
            ToastUtils(context).showShort(tips)
        }
        // Uses the hint count given to openAlbum, not a value read from config.
        6 -> {
            //最多只能选择maxVideoHintNum个视频
            ToastUtils(context).showShort("最多只能选择${maxVideoHintNum}个视频")
        }
        8, 9 -> {
            // Divides the config durations by 1000 to get seconds. Example: 5000 and 60000 give 5
            // and 60.
            val minSeconds = config?.selectMinDurationSecond!! / 1000
            val maxSeconds = config?.selectMaxDurationSecond!! / 1000
            // With 5 and 60, the first branch fails because 60 is not below 60, the second and
            // third fail because 60 is not above 60, and the last branch shows "5至60秒". Exactly 60
            // always lands in that last branch.
            var tips = if(minSeconds < 60 && maxSeconds < 60) "请选择${minSeconds}至${maxSeconds}秒的视频"
            else if(minSeconds < 60 && maxSeconds > 60) "请选择${minSeconds}秒至${maxSeconds/60}分钟的视频"
            else  if(minSeconds > 60 && maxSeconds > 60) "请选择${minSeconds/60}至${maxSeconds/60}分钟的视频"
            else  "请选择${minSeconds}至${maxSeconds}秒的视频"
            ToastUtils(context).showShort(tips)
        }
        else -> isTips = false
    }
    return isTips
}

/**
 * Opens the system gallery with the same type and mode rules as openAlbum, but sectionMode cannot
 * be overridden here.
 */
fun Context.openSystemGallery(
    launcher: ActivityResultLauncher<Intent>?=null,
    requestCode: Int = REQUEST_SYSTEM_ALBUM,
    maxImageNum: Int = 6,
    maxVideoNum: Int = 0,
    isCompress: Boolean=true,
    isCrop: Boolean=false,
    leastCompressSize: Int  = 100
){
    val typeFlag = if(maxImageNum > 0 && maxVideoNum ==0 ) SelectMimeType.ofImage()
    else if(maxImageNum == 0 && maxVideoNum > 0) SelectMimeType.ofVideo()
    else SelectMimeType.ofAll()
    val curSectionMode = (if((maxImageNum ==1 && maxVideoNum ==0)||
        (maxImageNum ==0 && maxVideoNum ==1) ||
        (maxImageNum ==1 && maxVideoNum ==1)) 1 else 2)
    PictureSelector.create(this)
        .openSystemGallery(typeFlag)
        .setSelectionMode(curSectionMode/**1 单选 2多选**/)
        .apply {
            if(isCompress){
                setCompressEngine(CompressEngine(leastCompressSize))
            }
            // Unlike openAlbum, cropping here follows the derived curSectionMode.
            if(curSectionMode == 1 && isCrop){
                setCropEngine(ImageFileCropEngine())
            }
            setSandboxFileEngine(DaltatoSandboxFileEngine())
            if(launcher!=null){
                // The system gallery is launched with forSystemResultActivity, not forResult, and
                // a launcher takes priority over the request code.
                forSystemResultActivity(launcher)
            }else{
                forSystemResultActivity(requestCode)
            }
        }
}

fun Context.openSystemCamera(
   launcher: ActivityResultLauncher<Intent>?=null,
   requestCode: Int = REQUEST_SYSTEM_CAMERA,
   isCrop:Boolean=false,
   isCompress:Boolean=true,
   leastCompressSize:Int=100,
){
    // Takes photos only. Cropping depends on isCrop alone, because there is no selection mode
    // here.
    PictureSelector.create(this)
        .openCamera(SelectMimeType.ofImage())
        .apply {
            if(isCompress){
                setCompressEngine(CompressEngine(leastCompressSize))
            }
            if(isCrop){
                setCropEngine(ImageFileCropEngine())
            }
            setSandboxFileEngine(DaltatoSandboxFileEngine())
            if(launcher!=null){
                forResultActivity(launcher)
            }else{
                forResultActivity(requestCode)
            }
        }
}

/**
 * 上传缩略图无法打开大图
 */
fun Activity.openPreview(
     position: Int, videos: List<VideoEntity>, images: List<ImageEntity>,
     videoAutoPlay: Boolean = true,//Video是否自动播放
     videoLoopPlay: Boolean = false,//Video是否循环播放
     videoStateListener: VideoStateListenerAdapter? = null,
     videoClickEventAdapt: VideoClickEventAdapt? = null,
     lifecycleCallback: LifecycleCallback? = null,
     onPageChangeCallBack: ((Int, YPMedia) -> Unit)? = null,
) {

    // Videos come first and images after them, so position indexes the combined list. With 2
    // videos and 3 images, position 2 is the first image.
    val list = videos.map {
        it.convert2YpMedia()
    } + images.map { it.convert2YpMedia() }
    // The listeners are set only when they are non-null, but the page callback and lifecycle
    // observer are always passed, even when null.
    MediaPreview.getDefault().isVideoAutoPlay(videoAutoPlay)
        .isVideoLoopPlay(videoLoopPlay)
        .apply {
            if(videoStateListener != null){
                setVideoStateListener(videoStateListener)
            }
            if(videoClickEventAdapt != null){
                setVideoClickEventListener(videoClickEventAdapt)
            }
        }
        .setOnPageChangeCallback(onPageChangeCallBack)
        .setLifecycleObserver(lifecycleCallback)
        .navigationDefaultPreview(this, position, list)
}

/**
 * 上传缩略图无法打开大图
 */
fun Activity.openPreview(
    position: Int, videos: List<VideoEntity>, images: List<ImageEntity>,
    videoAutoPlay: Boolean = true,//Video是否自动播放
    videoLoopPlay: Boolean = false,//Video是否循环播放
    videoStateListener: VideoStateListenerAdapter? = null,
    videoClickEventAdapt: VideoClickEventAdapt? = null,
    lifecycleCallback: LifecycleCallback? = null,
    onPageChangeCallBack: ((Int, YPMedia) -> Unit)? = null,
    //是否是回显图片并开启长按按钮
    longTouchSaveImage: Boolean? = false
) {

    // This is a shared setting, and null counts as false. Previews opened through the first
    // overload keep whatever value was last set here until a preview closes.
    DefaultPreviewConfig.longTouchSaveImage = longTouchSaveImage == true
    // Delegates to the first overload once the flag is written, with every other argument passed
    // unchanged.
    openPreview(position,
        videos,
        images,
        videoAutoPlay,
        videoLoopPlay,
        videoStateListener,
        videoClickEventAdapt,
        lifecycleCallback,
        onPageChangeCallBack
    )
}

/**
 * 打开预览大图
 * ps:上传缩略图无法打开大图 longTouchSaveImage是否是回显图片并开启长按按钮
 */
fun Activity.openPreview(
    position: Int,files: List<YPMedia>,
    videoAutoPlay: Boolean = false,//Video是否自动播放
    videoLoopPlay: Boolean = false,//Video是否循环播放
    videoStateListener: VideoStateListenerAdapter? = null,
    videoClickEventAdapt: VideoClickEventAdapt? = null,
    lifecycleCallback: LifecycleCallback? = null,
    onPageChangeCallBack: ((Int, YPMedia) -> Unit)? = null,
    //是否是回显图片并开启长按按钮
    longTouchSaveImage: Boolean? = false
) {
    // Same flag write as the overload above. This overload takes ready-made YPMedia, and its
    // videoAutoPlay defaults to false, while the entity overloads default to true.
    DefaultPreviewConfig.longTouchSaveImage = longTouchSaveImage == true
    MediaPreview.getDefault().isVideoAutoPlay(videoAutoPlay)
        .isVideoLoopPlay(videoLoopPlay)
        .apply {
            if(videoStateListener != null){
                setVideoStateListener(videoStateListener)
            }
            if(videoClickEventAdapt != null){
                setVideoClickEventListener(videoClickEventAdapt)
            }
        }
        .setOnPageChangeCallback(onPageChangeCallBack)
        .setLifecycleObserver(lifecycleCallback)
        .navigationDefaultPreview(this, position, files)
}

/**
 * 获取媒体
 */
fun Intent?.getMediaList(): List<Any> = (this?.let { data ->
    val selectList = PictureSelector.obtainSelectorList(data)
    // Video is checked before image, so a MIME type matching both becomes a VideoEntity. An image
    // keeps availablePath as thumbUrl and path as image_url. Items that are neither become null
    // and are dropped by mapNotNull. A null Intent gives an empty list.
    val files = selectList.map { media ->
        when {
            PictureMimeType.isHasVideo(media.mimeType) ->
                VideoEntity(video_url = media.availablePath)
            PictureMimeType.isHasImage(media.mimeType) ->
                ImageEntity(thumbUrl = media.availablePath, image_url = media.path)
            else -> null
        }?.let {
            it
        }
    }.mapNotNull { it }
    files
}) ?: emptyList()
/**
 * 获取图片列表
 */
fun Intent?.getImageList() = getMediaList().filterIsInstance<ImageEntity>().mapNotNull { it.image_url }

/**
 * 获取视频列表
 */
fun Intent?.getVideoList() = getMediaList().filterIsInstance<VideoEntity>().mapNotNull { it.video_url }

/**
 * 获取图片
 */
fun Intent?.getImages() = getMediaList().filterIsInstance<ImageEntity>()

/**
 * selectMimeType has no default, so a call that leaves it out resolves to the Context camera
 * function above. The recording limits are in seconds and are applied before the engines.
 */
fun Activity.openSystemCamera(launcher:ActivityResultLauncher<Intent>?=null,
               requestCode: Int=REQUEST_SYSTEM_CAMERA,
               selectMimeType:Int,
               minVideoDuration: Int = 5,
               maxVideoDuration: Int = 60,
               isCrop:Boolean=false,
               isCompress:Boolean=true,
               leastCompressSize:Int=100){
    PictureSelector.create(this)
        .openCamera(selectMimeType)
        .setRecordVideoMinSecond(minVideoDuration)//最小录制时长,单位秒
        .setRecordVideoMaxSecond(maxVideoDuration)//最大录制时长,单位秒
        .apply {
            // Same engine and launch order as the Context camera function: compress, then crop,
            // then sandbox, then launch.
            if(isCompress){
                setCompressEngine(CompressEngine(leastCompressSize))
            }
            if(isCrop){
                setCropEngine(ImageFileCropEngine())
            }
            setSandboxFileEngine(DaltatoSandboxFileEngine())
            if(launcher!=null){
                forResultActivity(launcher)
            }else{
                forResultActivity(requestCode)
            }
        }
}
