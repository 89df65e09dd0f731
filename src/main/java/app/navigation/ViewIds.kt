/*
 * Gathers layout view ids from the generated R.id class into one object, each property named
 * exactly like its id, so screens can refer to views through ViewIds. The getters store nothing
 * and return the R.id field on each access. Adding a property here needs an id of the same name in
 * some layout, or R.id has no such field and the build fails.
 */
package app.navigation

import com.weldato.korian.R

/**
 * Ids of the views that the screens look up, by the names of their ids in the layouts.
 */
object ViewIds {
    /**
     * A property with only a get() has no backing field, so each read goes straight to R.id.
     */
    val INVITATION_CONTACT_ADD_BUTTON get() = R.id.INVITATION_CONTACT_ADD_BUTTON
    val INVITATION_CONTACT_ENTRY_EDITTEXT get() = R.id.INVITATION_CONTACT_ENTRY_EDITTEXT
    val INVITATION_CONTACT_LIST get() = R.id.INVITATION_CONTACT_LIST
    val INVITATION_CONTACT_SHOW_ADDRESS_BOOK_BUTTON get() = R.id.INVITATION_CONTACT_SHOW_ADDRESS_BOOK_BUTTON
    val INVITATION_SEND_EMAILS_BUTTON get() = R.id.INVITATION_SEND_EMAILS_BUTTON
    val SEARCH_EDITTEXT get() = R.id.SEARCH_EDITTEXT
    val ZOOMABLE_IMAGEVIEW get() = R.id.ZOOMABLE_IMAGEVIEW
    val ZOOM_CLOSE_IMAGEVIEW get() = R.id.ZOOM_CLOSE_IMAGEVIEW
    /**
     * Names switch from upper case to camelCase because they copy the layout ids verbatim.
     */
    val addButton get() = R.id.addButton
    val addPostButton get() = R.id.addPostButton
    val address get() = R.id.address
    val addressLabel get() = R.id.addressLabel
    val attachmentButton get() = R.id.attachmentButton
    val authorImage get() = R.id.authorImage
    val authorName get() = R.id.authorName
    val birthday get() = R.id.birthday
    val childrenList get() = R.id.childrenList
    val city get() = R.id.city
    val comment get() = R.id.comment
    val commentLabel get() = R.id.commentLabel
    val container get() = R.id.container
    val counterView get() = R.id.counterView
    val country get() = R.id.country
    val date get() = R.id.date
    val dateText get() = R.id.dateText
    val deleteButton get() = R.id.deleteButton
    val editButton get() = R.id.editButton
    val editText get() = R.id.editText
    val facebookButton get() = R.id.facebookButton
    val faqLink get() = R.id.faqLink
    val faqTitle get() = R.id.faqTitle
    val forgottenPasswordEditText get() = R.id.forgottenPasswordEditText
    val group get() = R.id.group
    val groupComment get() = R.id.groupComment
    val header get() = R.id.header
    val headerLayout get() = R.id.headerLayout
    val headerSeparator get() = R.id.headerSeparator
    val image get() = R.id.image
    val instagramButton get() = R.id.instagramButton
    val isHimButton get() = R.id.isHimButton
    val layoutRoot get() = R.id.layoutRoot
    val limit get() = R.id.limit
    val loader get() = R.id.loader
    val loginButton get() = R.id.loginButton
    val menuButton get() = R.id.menuButton
    val messageText get() = R.id.messageText
    val name get() = R.id.name
    val padImage get() = R.id.padImage
    val padName get() = R.id.padName
    val padNameLabel get() = R.id.padNameLabel
    val passwordEditText get() = R.id.passwordEditText
    val phone get() = R.id.phone
    val phoneLabel get() = R.id.phoneLabel
    val postImage get() = R.id.postImage
    val profileImage get() = R.id.profileImage
    val reasonLabel get() = R.id.reasonLabel
    val reasonSpinner get() = R.id.reasonSpinner
    val scrollView get() = R.id.scrollView
    val selectParamButton get() = R.id.selectParamButton
    val sendButton get() = R.id.sendButton
    val signUpButton get() = R.id.signUpButton
    val skipButton get() = R.id.skipButton
    val socialLabel get() = R.id.socialLabel
    val step1Title get() = R.id.step1Title
    val swipeRefreshLayout get() = R.id.swipeRefreshLayout
    val textView get() = R.id.textView
    /**
     * R.id holds one value per name across the app, so a generic id such as title, name or image
     * is the same number in every layout that uses it, and findViewById finds it in whichever
     * layout is on screen.
     */
    val title get() = R.id.title
    val titleView get() = R.id.titleView
    val usernameEditText get() = R.id.usernameEditText
    val validateButton get() = R.id.validateButton
    val viewFlipper get() = R.id.viewFlipper
    val wallRecyclerView get() = R.id.wallRecyclerView
}
