/*
 * Enumerates analytics label texts, grouped as a category constant followed by its action
 * constants, with each constant holding its text in one final field. Most action texts begin with
 * their category's text and " - ", so a logged action also shows its group. Because toString is
 * overridden, concatenation and String.valueOf give the text, while name() and valueOf still work
 * on the constant identifier.
 */
package br.com.velmerel.promisebox.utils;

public enum Events {
    CATEGORY_MENU("Menu"),
    ACTION_MENU_PROMISE("Menu - Promessa"),
    ACTION_MENU_FAVORITE("Menu - Favorito"),
    ACTION_MENU_SCHEDULE("Menu - Agendamento"),
    ACTION_MENU_COMFORT("Menu - Palavras de Conforto"),
    ACTION_MENU_FATHER("Menu - A Oracao do Senhor"),
    ACTION_MENU_PRAYER_PROFILE("Menu - Meu Perfil"),
    ACTION_MENU_PRAYER_MY("Menu - Meus Pedidos de Ora\u00e7cao"),
    ACTION_MENU_PRAYER_LIST("Menu - Pedidos de Oracao"),
    ACTION_MENU_ANSWERED_PRAYERS("Menu - Pedidos de Oracao Respondidos"),
    ACTION_MENU_RATE("Menu - Avalie"),
    ACTION_MENU_YOUR_OPINION("Menu - Fale Conosco"),
    ACTION_MENU_BUY("Menu - Remover Anuncios"),
    ACTION_MENU_ABOUT("Menu - Sobre Nos"),
    /**
     * Listed with the menu actions, but its text begins with "Tutorial - " rather than "Menu - ",
     * so it does not share the menu prefix.
     */
    ACTION_MENU_TUTORIAL("Tutorial - Ver de novo"),

    CATEGORY_PROMISE("Promessa"),
    ACTION_PROMISE_READ("Promessa - Ler"),
    ACTION_PROMISE_FAVORITE("Promessa - Favoritar"),
    ACTION_PROMISE_UNFAVORITE("Promessa - Desfavoritar"),
    /**
     * Its text carries the "Promessa - " prefix, so it groups with CATEGORY_PROMISE even though
     * its identifier lacks the PROMISE stem.
     */
    ACTION_FACE_SHARE("Promessa - Compartilhar Facebook"),

    CATEGORY_FAVORITE("Favorito"),
    ACTION_FAVORITE_READ("Favorito - Ler"),

    CATEGORY_SCHEDULE("Agendamento"),
    ACTION_SCHEDULE_NEW("Agendamento - Novo"),
    ACTION_SCHEDULE_CANCEL("Agendamento - Cancelar"),
    ACTION_SCHEDULE_SAVE("Agendamento - Salvar"),
    ACTION_SCHEDULE_EDIT("Agendamento - Editar"),
    ACTION_SCHEDULE_DELETE("Agendamento - Excluir"),
    ACTION_SCHEDULE_UNDO("Agendamento - Desfazer"),

    CATEGORY_COMFORT_LIST("Lista Palavras de Conforto"),
    ACTION_COMFORT_LIST_GROUP("Lista Palavras de Conforto - Categoria"),
    ACTION_COMFORT_LIST_SUB_GROUP("Lista Palavras de Conforto - Sub Categoria"),

    CATEGORY_COMFORT("Palavras de Conforto"),
    ACTION_COMFORT_READ("Palavras de Conforto - Visualizar"),

    CATEGORY_FATHER("Pai Nosso"),
    ACTION_FATHER_READ("Pai Nosso - Visualizar"),

    /**
     * No action constant in this enum pairs with this category.
     */
    CATEGORY_PRAYER_PERFIL("Circulo de Oracoes - Perfil"),

    CATEGORY_PRAYER_MY("Circulo de Oracoes - Meus Pedidos"),
    ACTION_PRAYER_NEW("Circulo de Oracoes - Meus Pedidos - Novo"),
    ACTION_PRAYER_EDIT("Circulo de Oracoes - Meus Pedidos - Editar"),
    ACTION_PRAYER_DELETE("Circulo de Oracoes - Meus Pedidos - Excluir"),
    ACTION_PRAYER_UNDO("Circulo de Oracoes - Meus Pedidos - Desfazer"),

    CATEGORY_PRAYER_LIST("Circulo de Oracoes - Lista de Pedidos"),
    ACTION_PRAYER_VIEW("Circulo de Oracoes - Lista de Pedidos - Ver Pedido"),

    CATEGORY_ANSWERED_PRAYER_LIST("Circulo de Oracoes - Lista de Pedidos de Oracao Respondidos"),
    ACTION_ANSWERED_PRAYER_VIEW("Circulo de Oracoes - Lista de Pedidos de Oracao Respondidos - Ver Pedido"),

    CATEGORY_RATE("Avalie"),
    ACTION_RATE_CLICK("Avalie - Direcionado ao Google Play"),

    CATEGORY_YOUR_OPINION("Fale Conosco"),
    ACTION_YOUR_OPINION_CLICK("Fale Conosco - Direcionado ao formulario"),

    CATEGORY_BUY("Comprar"),
    ACTION_BUY_CLICK("Comprar - clique"),

    CATEGORY_ABOUT_US("Sobre Nos"),
    ACTION_ABOUT_US_EMAIL("Sobre Nos - Email"),
    ACTION_ABOUT_US_SITE("Sobre Nos - Site Lumora"),

    CATEGORY_NOTIFICATION("Notificacao"),
    ACTION_NOTIFICATION_DISMISS("Notificacao - Dispensado"),
    ACTION_NOTIFICATION_SEND("Notificacao - Enviada"),
    ACTION_NOTIFICATION_VIEW("Notificacao - Visualizada");

    /**
     * Final and set only by the constructor, so each constant's text never changes.
     */
    private final String text;

    Events(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
