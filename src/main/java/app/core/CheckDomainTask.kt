/*
 * Requests a fixed remote page and passes the response to DomainFetchHandler, which reads this
 * task's timestamp.
 */
package app.core

import app.network.HttpHelper

internal class CheckDomainTask(val timestamp: Long): ()->Unit{
    override fun invoke() {
        HttpHelper.getWithOptions(
            "https://gitee.com/example-user/shared/raw/master/README.md", false,
            DomainFetchHandler(this)
        )
    }
}
