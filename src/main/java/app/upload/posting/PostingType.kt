package app.upload.posting

/**
 * How a post is sent: PHOTO_UPLOAD uploads the attached photo (if any) before the post.
 */
enum class PostingType {
    PHOTO_UPLOAD
}
