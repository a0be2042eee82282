// Stand-in for the user-center (UC) sign-in client's failure to read the account.
package com.nd.smartcan.accountclient.core;

public class AccountException extends Exception {
}
