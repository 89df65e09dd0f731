/*
 * Lists the intent extra keys, each turned into a package-qualified string; every accessor below
 * returns that one string.
 */
package app.navigation

/**
 * The keys of the extras that screens hand on to each other, and of the logout broadcast.
 */
enum class IntentExtra {
    ChildId,
    ConnectionAfterTutorial,
    CropFormat,
    FilePath,
    Formula,
    FromLogin,
    FromSponsorship,
    GalleryInfo,
    Image,
    JoinInfo,
    PaymentAmount,
    PhotoIndex,
    PhotoUri,
    PostData,
    PostIsNew,
    ResetWall,
    SignUpData,
    UserContacts,
    UserId,
    WebviewInfo,
    WithMenu,
    ActionLogout;

    /**
     * Built from the constant's name, so renaming a constant changes its key; ChildId yields a key
     * ending in .ChildId.
     */
    val key: String
        get() = "com.weldato.korian.$name"

    // The callers read the same key under these names too.
    val data: String
        get() = key
    val value: String
        get() = key
    val id: String
        get() = key
    val extra: String
        get() = key

    fun get() = key

    fun key() = key
}

fun IntentExtra.getKey() = key
