/*
 * Lists the app's screens, each with a Portuguese display label that toString returns in place of
 * the constant name.
 */
package br.com.velmerel.promisebox.utils;

public enum Screens {
	SCREEN_SPLASH("Splash"),
	SCREEN_PROMISE("Promessa"),
	SCREEN_FAVORITE("Favorito"),
	SCREEN_SCHEDULE("Agendamento"),
	SCREEN_COMFORT_LIST("Lista Palavras de Conforto"),
	SCREEN_COMFORT("Palavras de Conforto"),
	SCREEN_FATHER("A Oracao do Senhor"),
	SCREEN_PRAYER_PROFILE("Meu Perfil"),
	SCREEN_PRAYER_MY("Meus Pedidos de Oracao"),
	SCREEN_PRAYER_FORM_NEW("Meus Pedidos de Oracao - Novo"),
	SCREEN_PRAYER_FORM_EDIT("Meus Pedidos de Oracao - Editar"),
	SCREEN_PRAYER_LIST("Pedidos de Oracao"),
	SCREEN_PRAYER_LIST_VIEW("Pedidos de Oracao - Ver Pedido"),
	SCREEN_ANSWERED_PRAYERS("Pedidos de Oracao Respondidos"),
	SCREEN_ANSWERED_PRAYERS_VIEW("Pedidos de Oracao Respondidos - Ver Pedido"),
	SCREEN_RATE("Avalie"),
	SCREEN_YOUR_OPINION("Fale Conosco"),
	SCREEN_BUY("Remover Anuncios"),
	SCREEN_ABOUT("Sobre Nos"),
	SCREEN_TUTORIAL("Tutorial");

	private final String text;

	Screens(String text) {
		this.text = text;
	}

	/**
	 * Returning the label means string concatenation and String.valueOf yield it, while name() and
	 * valueOf(String) still work with the constant identifiers.
	 */
	@Override
	public String toString() {
		return text;
	}

}
