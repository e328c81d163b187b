// Stand-in for the Renren share SDK's RennShareComponent: only its listener, with the obfuscated names the app implements.
package com.renn.sharecomponent;

public class RennShareComponent {
	public interface SendMessageListener {
		/** Failed. */
		void a(ShareMessageError error);

		void i();

		void j();
	}
}
