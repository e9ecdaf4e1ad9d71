/*
 * The kinds of page component; every Component subclass returns one from componentType().
 */
package com.dorvetor.petram.models

enum class ComponentType {
    Section, Carousel, CarouselItem, Email, File, HTML, RecentMessages, Footer, Image, Link, Markdown,
    Onboarding, Phone, Video, MenuChildren, Contact, CalendarEvent, Inbox, Card, Analytics, Map
}
